package com.obvonor.easythesis;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Case-insensitive substring search over article headings and bodies that skips HTML tags inside
 * the searched text.
 */
public class ArticleSearcher {
    private ArticleLoader articleLoader;
    /**
     * One hit. startIndex and endIndex (exclusive) index the lowercased markup that was searched:
     * the heading for headline matches, and otherwise the fragments joined without the heading.
     */
    static class SearchMatch {
        private final Article article;
        private final int startIndex, endIndex;
        private final boolean headlineMatch;

        SearchMatch(Article article, int startIndex, int endIndex, boolean headlineMatch) {
            this.article = article;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.headlineMatch = headlineMatch;
        }

        public Article getArticle() {
            return article;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public boolean isHeadlineMatch() {
            return headlineMatch;
        }
    }

    public ArticleSearcher(ArticleLoader articleLoader) {
        this.articleLoader = articleLoader;
    }

    /**
     * Searches for the {@code searchString} within all existing Articles and returns all matches.
     *
     * @see #search(Article[], String, int)
     */
    public SearchMatch[] search(String searchString, int maxResults) {
        // Articles come in HashMap order, so which articles fill maxResults first is unspecified.
        return search(articleLoader.getAllArticles().values().toArray(new Article[0]),
                searchString, maxResults);
    }

    /**
     * Searches for the {@code searchString} within the given Articles and returns all matches.
     * Stops searching if {@code maxResults} are reached.
     *
     * @param articles The Articles should be searched in.
     * @param searchString The String that should be matched.
     * @param maxResults Maximum amount of matches that should be returned.
     * @return SearchMatch[] array containing all matched SearchResults.
     */
    public SearchMatch[] search(Article[] articles, String searchString, int maxResults) {
        ArrayList<SearchMatch> list = new ArrayList<>();
        for(Article article : articles) {
            String heading = article.getHeading(true);
            // The body excludes the heading, so heading hits are not reported again as body hits.
            String fullText = article.getAllText(true, false);

            // match stops once the list holds maxResults entries, counting earlier articles' hits.
            match(heading, searchString, maxResults, article, list, true);

            if (list.size() >= maxResults)
                break;

            match(fullText, searchString, maxResults, article, list, false);
            if (list.size() >= maxResults)
                break;
        }
        return list.toArray(new SearchMatch[0]);
    }

    /**
     * Searches in the {@code htmlString} for the {@code searchString} while skipping HTML markup
     * and adds a {@link SearchMatch} for every occurrence to {@code list}.
     *
     * @param htmlString The String which will be searched through. It could contain HTML markup.
     * @param searchString The match which the {@code htmlString} should get matched against.
     * @param maxResults The search stops as soon as {@code list} holds this many entries.
     * @param article The Article which is getting searched, used to map the matches to the Articles.
     * @param list The list the results get added to.
     * @param headlineMatch Stored in the created SearchMatch instances.
     */
    private static void match(String htmlString, String searchString, int maxResults,
                               Article article, ArrayList<SearchMatch> list, boolean headlineMatch) {
        // Both strings are lowercased, so matching ignores case.
        char[] html = htmlString.toLowerCase().toCharArray();

        // A limit of 0 leaves nothing to add.
        if(maxResults == 0)
            return;
        // '<' and '>' are dropped from the query because in the text they only open and close
        // tags, which are skipped.
        char[] search = searchString.replaceAll("[<>]", "").toLowerCase().toCharArray();
        // An empty query, or one of '<' and '>' only, matches nothing.
        if(search.length == 0)
            return;

        for(int c = 0; c < html.length; c++) {
            // skippedTagLength counts the tag characters skipped so far from c. It is included in
            // the end index.
            int skippedTagLength = 0;
            // Tags at c are skipped before comparing, and the scan goes on after them, so a match
            // never starts inside a tag. Searching "the" in "<b>the</b>" from c = 0 skips 3
            // characters and records start 3 and end 6.
            while(html[c + skippedTagLength] == '<') {
                do
                    skippedTagLength++;
                while(c + skippedTagLength < html.length && html[c + skippedTagLength] != '>');

                skippedTagLength++;
                // An unclosed tag runs to the end of the text and ends the search of this string.
                if(c + skippedTagLength >= html.length)
                    return;
            }
            c += skippedTagLength;
            skippedTagLength = 0;
            int s = 0;
            while (c + s + skippedTagLength < html.length && search[s] == html[c + s + skippedTagLength]) {
                s++;
                //skip markup at the next position, inside the match
                while(s < search.length && c + s + skippedTagLength < html.length && html[c + s + skippedTagLength] == '<') {
                    do
                        skippedTagLength++;
                    while(c + skippedTagLength + s < html.length && html[c + skippedTagLength + s] != '>');

                    skippedTagLength++;
                    if(c + skippedTagLength + s >= html.length)
                        return;
                }

                if (s == search.length) {
                    // The end counts skipped tag characters, so it is a position in the markup,
                    // not in tag-free text.
                    list.add(new SearchMatch(article, c, c + s + skippedTagLength, headlineMatch));

                    if (list.size() >= maxResults)
                        return;
                    // The scan resumes at c + 1, so overlapping hits are reported: "aa" in "aaa"
                    // gives two.
                    break;
                }
                if (s + c >= html.length)
                    return;
            }
        }
    }

    private static void match2(String htmlString, String searchString, int maxResults,
                              Article article, ArrayList<SearchMatch> list, boolean headlineMatch) {
        ArrayList<Integer> potentialResults = new ArrayList<>();
        char[] html = htmlString.toLowerCase().toCharArray();
        char[] search = searchString.replaceAll("[<>]", "").toLowerCase().toCharArray();

        for (int c = 0; c <= html.length; c++) {
            int s = 0;
            while (s < search.length) {
                if (html[c + s] == search[s])
                    s++;
            }
            potentialResults.add(c);
        }
    }


    /**
     * Former regular expression based search over the HTML Strings of the {@code articles}.
     * Matches are not collected, so the returned array is always empty.
     */
    @Deprecated
    public SearchMatch[] searchOld(Article[] articles, String searchString, int maxResults) {
        if(searchString.isEmpty())
            return new SearchMatch[0];

        ArrayList<SearchMatch> matchesList = new ArrayList<>();
        Pattern pattern = Pattern.compile(searchString.toLowerCase());
        Matcher matcher;
        String html;
        int headline_length;

        for(Article article : articles) {
            if(matchesList.size() >= maxResults)
                break;
            html = article.getAllText(true, true).toLowerCase();
            headline_length = article.getHeading(true).length();
            matcher = pattern.matcher(html);

            while (matcher.find()) {
                int endIndex = matcher.end();
                int startOfContent = html.indexOf("<", endIndex);
                int endOfContent = html.indexOf('>', endIndex);
            }
        }
        return matchesList.toArray(new SearchMatch[0]);
    }
}
