package com.syranix.quotes.shared.screens;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.interfaces.AnswerBaseActivity;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.utils.ImageDisplayer;

/**
 * The B side of an article (argument "articleId" of the active collection): one of its answers,
 * text and image. A tap on it closes it.
 */
public class BSideFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Article article = ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass()
				.getActiveCollection().getArticle(getArguments().getString("articleId"));
		Answer answer = article.getRandomAnswer();

		View root = inflater.inflate(R.layout.b_side, container, false);
		((TextView) root.findViewById(R.id.b_side_text)).setText(answer.getText());
		ImageDisplayer.getInstance().displayAnswerImage(getActivity(), answer, (ImageView) root.findViewById(R.id.b_side_image));
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AnswerBaseActivity) getActivity()).hideBSide();
			}
		});
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		calculateSelfSize();
	}

	/**
	 * Nine tenths of the screen's width and seven tenths of its height.
	 */
	public void calculateSelfSize() {
		if (getDialog() != null) {
			Screen screen = ScreenUtils.getScreen(getActivity());
			getDialog().getWindow().setLayout(screen.getWidth() * 9 / 10, screen.getHeight() * 7 / 10);
		}
	}
}
