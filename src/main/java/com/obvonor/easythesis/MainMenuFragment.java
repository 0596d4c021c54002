/*
 * Shows five thesis topics, each with a small thumbnail, a large centre image, a title and a list
 * of link cards for its articles. The selected topic index is the single piece of state. Arrows,
 * swipes and thumbnail taps all route into changeSelectedTopic, which redraws borders, arrows,
 * title and cards from that index. Bitmaps are decoded once in onCreate at two sample sizes, while
 * the views are rebuilt in each onCreateView, which reapplies the stored topic. updateTopicsRead
 * highlights every thumbnail whose topic has all of its articles marked completed in the
 * activity's preferences.
 */
package com.obvonor.easythesis;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class MainMenuFragment extends Fragment {

  /**
   * Must equal the number of index constants below, and ArticleLoader topics are fetched with the
   * same indices 0 to 4.
   */
  private static final int NUM_TOPICS = 5;
  /**
   * These indices address the image arrays, the thumbnails and ArticleLoader topics, and the first
   * and last act as bounds for left and right navigation.
   */
  private static final int THEMENWAHL = 0;
  private static final int VORARBEIT = 1;
  private static final int WORD = 2;
  private static final int VERFASSEN = 3;
  private static final int UEBERARBEITUNG = 4;
  private View view;
  /**
   * Set to the first topic only in onCreate, so it survives view recreation and is reapplied in
   * onCreateView.
   */
  private int selectedTopic;
  private ImageView imageViewTop;
  private Bitmap[] topImages;
  private Bitmap[] centerImages;
  private TextView titleText;
  private ArticleLoader articleLoader;
  private ImageButton bL, bR;
  private ImageView[] smallImageViews;
  private LinearLayout linkCardContainer;
  private Drawable bLArrow, bRArrow;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    articleLoader = ArticleLoader.getInstance();
    selectedTopic = THEMENWAHL;
    // Decoded here because populateSmallTopImages, called from onCreateView, reads topImages.
    loadImages();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.main_menu_fragment, container, false);

    linkCardContainer = view.findViewById(R.id.link_card_container);

    // Must run before changeSelectedTopic, which indexes smallImageViews.
    populateSmallTopImages();
    titleText = view.findViewById(R.id.titleText);
    imageViewTop = view.findViewById(R.id.imageView);

    bL = view.findViewById(R.id.buttonL);
    bL.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeTopicLeft();
      }
    });

    bR = view.findViewById(R.id.buttonR);
    bR.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeTopicRight();
      }
    });

    // Reapplies the stored topic, so a recreated view shows the same topic as before.
    changeSelectedTopic(selectedTopic);
    handleSwipe();
    // Markers are recomputed each time the view is built, because the new thumbnails start without
    // them.
    updateTopicsRead();
    return view;
  }
  private void handleSwipe() {
    SwiperLinearLayout layout = view.findViewById(R.id.main_menu_fragment);
    layout.addSwipeListener(new SwiperLinearLayout.SwipeListener() {
      @Override
      public void onSwipeLeft() {
        // A left swipe lowers the topic index, and a right swipe raises it.
        changeTopicLeft();
      }

      @Override
      public void onSwipeRight() {
        changeTopicRight();
      }
    });
  }

  private void changeTopicLeft() {
    // At the first topic this does nothing, so index 0 is never decremented.
    if(selectedTopic > THEMENWAHL)
      changeSelectedTopic(selectedTopic-1);
  }

  private void changeTopicRight() {
    if(selectedTopic < UEBERARBEITUNG)
      changeSelectedTopic(selectedTopic+1);
  }

  private void populateSmallTopImages() {
    smallImageViews = new ImageView[NUM_TOPICS];
    smallImageViews[THEMENWAHL] = view.findViewById(R.id.top_image1);
    smallImageViews[VORARBEIT] = view.findViewById(R.id.top_image2);
    smallImageViews[WORD] = view.findViewById(R.id.top_image3);
    smallImageViews[VERFASSEN] = view.findViewById(R.id.top_image4);
    smallImageViews[UEBERARBEITUNG] = view.findViewById(R.id.top_image5);
    // The loop index is copied into a final local so each click listener captures its own topic.
    for(int i = 0; i < smallImageViews.length; i++) {
      smallImageViews[i].setImageBitmap(topImages[i]);
      final int topic = i;
      smallImageViews[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          changeSelectedTopic(topic);
        }
      });
    }
  }

  private void loadImages() {
    topImages = new Bitmap[NUM_TOPICS];
    centerImages = new Bitmap[NUM_TOPICS];
    BitmapFactory.Options options = new BitmapFactory.Options();
    // A sample size of 2 halves each dimension, so a 400 by 400 source decodes to 200 by 200,
    // while the thumbnails at 8 decode to 50 by 50.
    options.inSampleSize = 2;
    centerImages[THEMENWAHL] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_list, options);
    centerImages[VORARBEIT] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_book, options);
    centerImages[WORD] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_word, options);
    centerImages[VERFASSEN] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stift, options);
    centerImages[UEBERARBEITUNG] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_magnifying, options);
    options.inSampleSize = 8;
    topImages[THEMENWAHL] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_list, options);
    topImages[VORARBEIT] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_book, options);
    topImages[WORD] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_word, options);
    topImages[VERFASSEN] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stift, options);
    topImages[UEBERARBEITUNG] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_magnifying, options);
    // Reset after decoding, since the bitmaps are already built and the options are not used
    // again.
    options.inSampleSize = 1;
    bLArrow = getResources().getDrawable(R.drawable.ic_chevron_left, null);
    bRArrow = getResources().getDrawable(R.drawable.ic_chevron_right, null);
  }

  /**
   * Package-private so MainActivity can refresh the markers after an article's state changes.
   */
  void updateTopicsRead() {
    for (int i = 0; i < NUM_TOPICS; i++) {
      SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
      if(preferences == null) continue;
      Article[] articles = ArticleLoader.getInstance().getTopic(i).getArticles();
      int numCompleted = 0;
      int articleCount = articles.length;
      for (Article article : articles) {
        String identifier = article.getIdentifier();
        if(preferences.getBoolean(identifier, false)) {
          numCompleted++;
        }
      }
      // A topic counts as read only when every article is completed, so 2 of 3 leaves it
      // unchanged, and a topic with no articles passes because 0 equals 0. This loop only sets the
      // highlight and never removes it.
      if(numCompleted == articleCount) {
        smallImageViews[i].setBackground(getResources().getDrawable(R.drawable.top_images_background_selected, null));
      }
    }
  }

  private LinkCard createLinkCard(Article article) {
    return new LinkCard((MainActivity) getActivity(), article);
  }

  /**
   * The container is cleared first so the cards of the previous topic disappear, and an
   * out-of-range topic leaves it empty.
   */
  private void populateLinkCards(int topic) {
    linkCardContainer.removeAllViews();
    if(topic < THEMENWAHL || topic > UEBERARBEITUNG) return;
    for(Article article : articleLoader.getTopic(topic).getArticles()) {
      linkCardContainer.addView(createLinkCard(article));
    }
  }

  private void changeSelectedTopic(int topic) {
    // -1 marks an unknown topic, which returns before any view or selectedTopic is changed.
    int titleStringId = -1;
    switch (topic) {
      case THEMENWAHL:
        titleStringId = R.string.topic1;
        break;
      case VORARBEIT:
        titleStringId = R.string.topic2;
        break;
      case WORD:
        titleStringId = R.string.topic3;
        break;
      case VERFASSEN:
        titleStringId = R.string.topic4;
        break;
      case UEBERARBEITUNG:
        titleStringId = R.string.topic5;
        break;
    }
    if(titleStringId == -1) return;
    // The old thumbnail's border is reset before selectedTopic is overwritten, since it is found
    // through the old index.
    smallImageViews[selectedTopic].setForeground(getResources().getDrawable(R.drawable.top_images_border_unselected, null));
    imageViewTop.setImageBitmap(centerImages[topic]);
    selectedTopic = topic;
    smallImageViews[selectedTopic].setForeground(getResources().getDrawable(R.drawable.top_images_border_selected, null));
    // At either end the arrow image is cleared, but the button stays clickable; changeTopicLeft
    // and changeTopicRight keep the index in range.
    if(selectedTopic == THEMENWAHL) {
      bL.setImageDrawable(null);
      bR.setImageDrawable(bRArrow);
    }
    else if(selectedTopic == UEBERARBEITUNG) {
      bL.setImageDrawable(bLArrow);
      bR.setImageDrawable(null);
    }
    else {
      bL.setImageDrawable(bLArrow);
      bR.setImageDrawable(bRArrow);
    }
    titleText.setText(getResources().getString(titleStringId));
    // The link cards are rebuilt for the new topic, which also rereads each article's completed
    // state.
    populateLinkCards(selectedTopic);
  }
}
