/*
 * Lays the adapter's item views into the scroller's single child container and centers a chosen
 * item on screen. setAdapter must run first so the item count is known. setPosition then marks one
 * item through setShow, derives an equal item width from the container width, and smooth-scrolls
 * that item to mid-screen. Scroll changes are forwarded to an optional listener.
 */
package com.brivirio.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;

public class CenterLockHorizontalScrollview extends HorizontalScrollView {

    private int prevIndex = 0;
    private int totalCount = 0;
    /**
     * Container width divided by item count, set in setShow; it is 0 until then, or if the
     * container has not been laid out yet.
     */
    private int itemWidth = 0;
    private int bufItemWidth = 0;
    
    private Context context;
    
    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context,attrs);
        
        this.context = context;
        
        this.setSmoothScrollingEnabled(true);
    }

    /**
     * The context argument is not used; the one from the constructor stays in effect.
     */
    public void setAdapter(Context context, BaseAdapter adapter)
    {
        fillViewWithAdapter(adapter); /* Fill Views with adapter items */
    }
    
    private void fillViewWithAdapter(BaseAdapter mAdapter)
    {
        
        // Needs the child container from the layout; without it, or without an adapter, nothing
        // changes and totalCount keeps its old value.
        if(this.getChildCount()==0 || mAdapter==null)
            return;
        
        ViewGroup parent = (ViewGroup)this.getChildAt(0);
        
        /* First remove existing Views if any to reset */
        parent.removeAllViews();
        
        totalCount = mAdapter.getCount();
        
        /* for all items in the adapter add views */
        for(int i=0; i < mAdapter.getCount();i++)
        {
            // A null convertView makes the adapter build a fresh view for each position.
            parent.addView(mAdapter.getView(i, null, parent));
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }
    
    public void setShow( boolean isShow, int index ) {
        if ( totalCount == 0 ) {
            return ;
        }else {
            ViewGroup parent = (ViewGroup)this.getChildAt(0);
            // Assumes equally wide items: a 1000 px container with 5 items gives 200 px each.
            itemWidth = parent.getWidth()/totalCount;
            
            for( int i=0; i < totalCount; i++) {
                // Each item must be a ViewGroup whose first child is a ViewGroup with at least
                // three children; the third is the marker toggled below.
                ViewGroup vg = (ViewGroup)parent.getChildAt(i);
                
                ViewGroup vg2 = (ViewGroup)(vg.getChildAt(0));
                View v = vg2.getChildAt(2);
                
                if ( index == i && isShow ) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setPosition( boolean isShow, int index )
    {
        setShow( isShow, index );
        // The context must be an Activity, or this cast fails.
        int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        
        // With itemWidth 200, index 3 and a 720 px screen, 600 - 360 + 100 = 340, which puts the
        // item's center at 700 in mid-screen.
        int scrollPos = (itemWidth*index) - width/2 + itemWidth/2;
        this.smoothScrollTo(scrollPos, 0);
        prevIndex = index;
    }
    
    //-------------------------------------------------------------------------
    // for sync scroller
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {       
        if(mOnHorizontalScrollListener != null){
            mOnHorizontalScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    private OnHorizontalScrollListener mOnHorizontalScrollListener;
     

    public void setOnHorizontalScrollListener(OnHorizontalScrollListener onScrollListener){
        mOnHorizontalScrollListener = onScrollListener;
    }
     
    public interface OnHorizontalScrollListener{
        
        public void onScrollChanged(int l, int t, int oldl, int oldt);
     
    }
}
