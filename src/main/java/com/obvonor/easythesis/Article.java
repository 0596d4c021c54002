package com.obvonor.easythesis;

import androidx.annotation.NonNull;

/**
 * Immutable article as parsed from the articles XML: an identifier, a heading, ordered HTML
 * fragments and the id of the topic it belongs to.
 */
public class Article {
    private final String identifier, heading;
    private final String[] htmls;
    private final int topic;

    public Article(String identifier, @NonNull String heading,
                   @NonNull String[] htmls, int topic) {
        this.identifier = identifier;
        this.heading = heading;
        this.htmls = htmls;
        this.topic = topic;
    }

    public String getHeading(boolean withHTML) {
        // The lazy pattern removes each "<...>" up to the nearest '>', so "<b>Thesis</b>" becomes
        // "Thesis". "<>" and tags that span a line break are left unchanged.
        return withHTML ? heading : heading.replaceAll("<(.+?)>", "");
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the HTML Strings of the Article, depending if {@code withHTML} is
     * true or false maps the given Strings to filtered Strings where HTML Tags are removed.
     *
     * @param withHTML If true returns the original Strings, else filters the Strings
     *                 and removes HTML Tags.
     * @return A String array with the original or filtered HTML Strings depending on
     * {@code withHTML}.
     */
    public String[] getHtmls(boolean withHTML) {
        if(withHTML)
            return htmls;

        String[] texts = new String[htmls.length];
        for (int i = 0; i < htmls.length; i++)
            texts[i] = htmls[i].replaceAll("<(.+?)>", "");
        return texts;
    }

    public String getHtml(int index, boolean withHTML) {
        // index must be between 0 and htmls.length - 1.
        return withHTML ? htmls[index] : htmls[index].replaceAll("<(.+?)>", "");
    }

    public int getTopic() {
        return topic;
    }

    /**
     * Returns all HTML Strings of the article. The result does include HTML Tags
     * depending on {@code withHTML}.
     *
     * @param withHTML              If true original Strings returned, else filtered Strings where
     *                              HTML Tags are removed.
     * @param includeHeadingAsFirst If true the article headings will be placed at the beginning
     *                              of the all Strings combined.
     * @return The heading and all HTML Strings combined into a String.
     */
    public String getAllText(boolean withHTML, boolean includeHeadingAsFirst) {
        StringBuilder sb = new StringBuilder();
        String[] texts = getHtmls(withHTML);

        // The heading and the fragments are joined with no separator, so the heading's last word
        // runs straight into the first fragment.
        if(includeHeadingAsFirst)
            sb.append(getHeading(withHTML));

        for(String s : texts)
            sb.append(s);
        return sb.toString();
    }

    public int generateLayoutId() {
        System.out.println("a_" + getIdentifier());
        // Looks up a layout named "a_" plus the identifier, so "intro" maps to a_intro.
        // getIdentifier returns 0 when no such layout exists.
        return MainActivity.getContext().getResources().getIdentifier("a_" + getIdentifier(), "layout",
                MainActivity.getContext().getPackageName());
    }
}
