/*
 * Declares the read operations the app uses to load a collection, its articles and answers by
 * collection id, and backgrounds by set name. Each one takes an Android Context, and subclasses
 * supply the storage.
 */
package com.syranix.quotes.shared.data;

import android.content.Context;

import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Collection;

import java.util.List;

public abstract class DataAccessLayer {
    public abstract Collection getCollection(Context context, String id);

    public abstract List<Article> getCollectionArticles(Context context, String collectionId);

    public abstract List<Answer> getCollectionAnswers(Context context, String collectionId);

    public abstract List<Background> getBackgroundsBySetName(Context context, String setName);
}
