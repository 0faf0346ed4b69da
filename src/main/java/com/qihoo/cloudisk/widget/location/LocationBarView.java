/*
 * Shows a horizontally scrolling breadcrumb bar built from a list of IndexedItem nodes.
 * setNodeList clears the row and re-adds one item view per node, reusing views cached by node
 * title, marking the last node as current and sliding in each node from the first title missing
 * from the previous list onward. A tap on an item reaches the LocationClickListener only when its
 * canNavigate returns true. After each rebuild or configuration change the scroll view is moved to
 * its right end through a posted task. The cache is emptied on detach.
 */
package com.qihoo.cloudisk.widget.location;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.AnimationAdapter;

import app.res.IdRes;
import app.res.ResLayout;

import app.widget.model.IndexedItem;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

public class LocationBarView extends FrameLayout implements View.OnClickListener {
      public HorizontalScrollView scrollView;
      public ViewGroup container;
      public ArrayMap<String, View> viewCache;
      public LocationClickListener clickListener;
      public LayoutInflater inflater;
      public ArrayList<String> nodeNames;
      /**
       * Posted rather than run in place, so the scroll happens on a later pass, after the changed
       * children have been laid out.
       */
      public final Runnable scrollToEnd = new Runnable() {
          @Override
          public void run() {
              if (scrollView != null) {
                  scrollView.fullScroll(FOCUS_RIGHT);
              }
          }
      };

      public LocationBarView(Context context) {
          this(context, null);
      }

      public LocationBarView(Context context, AttributeSet attrs) {
          super(context, attrs);
          initView(context);
      }

      /**
       * Slides the view in from one own-width to the left over 200 ms and sets it VISIBLE when the
       * animation ends.
       */
      private void setLeftInAnim(final View view) {
          AnimationSet set = new AnimationSet(true);
          TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                  -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                  Animation.RELATIVE_TO_SELF, 0);
          set.addAnimation(animation);
          set.setDuration(200);
          set.setInterpolator(new AccelerateInterpolator());
          set.setAnimationListener(new AnimationAdapter() {
              @Override public void onAnimationEnd(Animation animation) {
                  view.setVisibility(VISIBLE);
              }
          });

          view.startAnimation(set);
      }

      /**
       * The title is recorded so the next setNodeList can tell which titles are new.
       */
      public final void addLocationItem(IndexedItem node, boolean refresh, boolean curNode) {
          container.addView(getOrCreateItemView(node, container, refresh, curNode));
          nodeNames.add(node.title);
      }

      public final View getOrCreateItemView(IndexedItem node, ViewGroup parent, boolean refresh,
              boolean curNode) {
          NodeHolder holder;
          // The cache is keyed by title, so nodes sharing a title share one view; the later one
          // moves it and only one item stays in the row.
          View view = viewCache.get(node.title);
          if (view == null) {
              view = inflater.inflate(ResLayout.locationbar_item, parent, false);
              holder = new NodeHolder(view);
              view.setTag(holder);
              viewCache.put(node.title, view);
          } else {
              holder = (NodeHolder) view.getTag();
              // A cached view can still be attached; it must be removed first, since addView
              // throws for a child that already has a parent.
              ViewParent parentView = view.getParent();
              if (parentView instanceof ViewGroup) {
                  ((ViewGroup) parentView).removeView(view);
              }
          }
          // The summary is displayed, while the title serves only as the cache key and for change
          // detection.
          holder.title.setText(node.summary);
          // The current node cannot be tapped and has no trailing arrow.
          holder.title.setEnabled(!curNode);
          holder.arrow.setVisibility(curNode ? GONE : VISIBLE);
          holder.node = node;
          if (refresh) {
              setLeftInAnim(view);
          }
          return view;
      }

      /**
       * Called from the constructor; every other method relies on the fields set here being
       * non-null.
       */
      public final void initView(Context context) {
          viewCache = new ArrayMap<>();
          inflate(context, ResLayout.locationbar, this);

          container = (ViewGroup) findViewById(IdRes.container);
          scrollView = (HorizontalScrollView) findViewById(IdRes.container_wrapper);
          inflater = LayoutInflater.from(context);
          nodeNames = new ArrayList<>();
      }

      @Override public void onClick(View v) {
          // The tag is the NodeHolder set at inflation, whose node is the one bound most recently.
          NodeHolder holder = (NodeHolder) v.getTag();
          if (clickListener != null && clickListener.canNavigate()) {
              clickListener.onNodeClick(holder.node);
          }
      }

      @Override public void onConfigurationChanged(Configuration newConfig) {
          // Width changes with configuration, so the end is scrolled to again.
          container.post(scrollToEnd);
          super.onConfigurationChanged(newConfig);
      }

      @Override public void onDetachedFromWindow() {
          super.onDetachedFromWindow();
          // Later rebuilds inflate fresh views, but nodeNames is kept, so known titles still do
          // not animate.
          viewCache.clear();
      }

      public void setLocationBarClickListener(LocationClickListener clickListener) {
          this.clickListener = clickListener;
      }

      public void setNodeList(List<IndexedItem> nodeList) {
          // Snapshot of the previous titles, taken before nodeNames is cleared and rebuilt.
          List<String> tempNodeName = new ArrayList<>(nodeNames);
          nodeNames.clear();
          container.removeAllViews();
          boolean refresh = false;
          for (int i = 0; i < nodeList.size(); i++) {
              IndexedItem node = nodeList.get(i);
              // Once a new title appears, refresh stays true for it and every later node: previous
              // [A,B] and new [A,B,C,D] animates C and D; new [A] animates nothing.
              if (!tempNodeName.contains(node.title)) {
                  refresh = true;
              }
              // Only the last node in the list is marked as current.
              addLocationItem(node, refresh, i == nodeList.size() - 1);
          }
          container.post(scrollToEnd);
      }

      public interface LocationClickListener {
          boolean canNavigate();

          void onNodeClick(IndexedItem node);
      }

      /**
       * Each holder sends its item's clicks to the enclosing bar's onClick.
       */
      public class NodeHolder {
          public View itemView;
          public IndexedItem node;
          public TextView title;
          public View arrow;

          public NodeHolder(View itemView) {
              this.itemView = itemView;
              this.title = (TextView) itemView.findViewById(IdRes.title);
              this.arrow = itemView.findViewById(IdRes.breadcrumb_navi_arrow);
              this.itemView.setOnClickListener(LocationBarView.this);
          }
      }
}
