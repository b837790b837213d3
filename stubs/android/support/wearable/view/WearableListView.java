/*
 * Stand-in for the Wear support library (not served by any registry): a vertical RecyclerView
 * (recyclerview-v7) whose tapped item goes to the ClickListener, and whose items that implement
 * OnCenterProximityListener are told when they come to or leave the centre.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener clickListener;
    private View centre;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain LinearLayoutManager here, so items do not snap to the centre as they do in the
        // library's list.
        setLayoutManager(new LinearLayoutManager(context));
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    if (clickListener != null) {
                        // In this stub every item tap comes here, and onTopEmptyRegionClick is
                        // never called.
                        clickListener.onClick((ViewHolder) getChildViewHolder(v));
                    }
                });
                if (view instanceof OnCenterProximityListener) {
                    ((OnCenterProximityListener) view).onNonCenterPosition(false);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (view == centre) {
                    centre = null;
                }
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateCentre();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        updateCentre();
    }

    private void updateCentre() {
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom() - getHeight()) / 2);
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        if (nearest == centre) {
            return;
        }
        if (centre instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) centre).onNonCenterPosition(true);
        }
        if (nearest instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) nearest).onCenterPosition(true);
        }
        centre = nearest;
    }
}
