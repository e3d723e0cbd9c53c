/*
 * Before the base handling runs when the article fragment finishes loading, asks the hosting
 * RandomQuotesStandAlone to handle a notification launch, then a widget launch.
 */
package com.syranix.tvojcitatdana.screens;

import com.syranix.quotes.shared.screens.ArticleFragment;

public class ArticleFragmentStandAlone extends ArticleFragment {
    
	@Override
	protected void onFragmentLoaded(){
    	((RandomQuotesStandAlone)getActivity()).checkIfStartFromNotification();
    	((RandomQuotesStandAlone)getActivity()).checkIfStartFromWidget();

    	super.onFragmentLoaded();
	}
   
}
