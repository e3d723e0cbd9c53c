package com.syranix.quotes.shared.interfaces;

/**
 * A screen showing the B side (an answer) of an article.
 */
public interface AnswerBaseActivity {

	void hideBSide();
}
