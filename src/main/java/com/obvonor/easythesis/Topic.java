/*
 * Holds the articles of one topic by key in insertion order, with lookup by key and an array copy
 * of all articles in that order.
 */
package com.obvonor.easythesis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// NOT Thread safe!
public class Topic
{
    private final int topicId;
    /**
     * Putting an existing key replaces its article but keeps its original position; get returns
     * null for an unknown key.
     */
    private final LinkedHashMap<String, Article> articles;

    public Topic(int topicId)
    {
        this.topicId = topicId;
        articles = new LinkedHashMap<>();
    }

    public void put(String key, Article entry)
    {
        articles.put(key, entry);
    }

    public int getTopicId() {
        return topicId;
    }

    public Article get(String key)
    {
        return articles.get(key);
    }

    public Article[] getArticles()
    {
        ArrayList<Article> arr = new ArrayList<>();
        for (Map.Entry<String,Article> ent : articles.entrySet())
            arr.add(ent.getValue());
        // A new array is built on each call, so changing it does not affect the map.
        return arr.toArray(new Article[0]);
    }
}
