/*
 * Parses the raw articles XML once into a lazily created singleton, building an Article for each
 * named child of every topic element. Articles are indexed twice: per topic, in a SparseArray
 * keyed by the numeric topic id, and globally, in a map keyed by article name. Fragments and views
 * use the global map to look articles up.
 */
package com.obvonor.easythesis;

import android.content.res.Resources;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ArticleLoader {
    private static ArticleLoader instance;

    private SparseArray<Topic> topics = new SparseArray<>();
    private HashMap<String, Article> allArticles = new HashMap<>();

    public static ArticleLoader getInstance() {
        // Created on the first call, using MainActivity's context. If parsing throws one of the
        // caught exceptions, the trace is printed and null is returned, and the next call tries
        // again.
        if(instance == null)
            try {
                Resources r = MainActivity.getContext().getResources();
                // try-with-resources closes the raw stream once parsing is done.
                try (InputStream xmlStream = r.openRawResource(R.raw.articles)) {
                    instance = new ArticleLoader(xmlStream);
                }
            }
            catch(IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }

        return instance;
    }

    private ArticleLoader(InputStream xmlStream) throws IOException, SAXException,ParserConfigurationException {
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        Document root = documentBuilder.parse(xmlStream);
        // normalize merges adjacent text nodes, so each child yields a single text value.
        root.getDocumentElement().normalize();

        NodeList topicNodeList = root.getElementsByTagName("topic");

        for(int i = 0; i < topicNodeList.getLength(); i++) {
            Node topicNode = topicNodeList.item(i);
            // A topic whose id attribute is missing or not numeric makes this line throw, which
            // stops the whole load.
            int id = Integer.parseInt(topicNode.getAttributes().getNamedItem("id").getTextContent());
            Topic topic = new Topic(id);

            NodeList childList = topicNode.getChildNodes();

            for(int j = 0; j < childList.getLength(); j++) {
                Node articleNode = childList.item(j);
                String articleText = articleNode.getTextContent().trim();
                // Whitespace-only nodes between elements are skipped here; every remaining child
                // must carry heading and name attributes.
                if(articleText.isEmpty())
                    continue;

                NamedNodeMap attr = articleNode.getAttributes();

                String heading = attr.getNamedItem("heading").getTextContent();
                String identifier = attr.getNamedItem("name").getTextContent();

                NodeList articleChildList = articleNode.getChildNodes();
                ArrayList<String> htmls = new ArrayList<>();

                for(int k = 0; k < articleChildList.getLength(); k++) {
                    Node html = articleChildList.item(k);
                    String htmlText = html.getTextContent();
                    // Each non-blank child's text content becomes one string of the article, in
                    // document order.
                    if(htmlText.trim().isEmpty())
                        continue;
                    htmls.add(htmlText);
                }

                Article article = new Article(identifier, heading, htmls.toArray(new String[0]), id);
                topic.put(identifier, article);
                // A repeated name replaces the earlier article in allArticles.
                allArticles.put(identifier, article);
            }

            topics.put(id, topic);
        }
        System.out.println("HALLO");
        System.out.println("TEST");
        Article lv = allArticles.get("literaturverzeichnis");
        System.out.println(lv.getAllText(true, true));
    }

    public HashMap<String, Article> getAllArticles() {
        // Returns the live map, not a copy.
        return allArticles;
    }

    public Topic getTopic(int id) {
        return topics.get(id);
    }

    public Article getArticle(String name) {
        // Returns null for an unknown name.
        return allArticles.get(name);
    }
}
