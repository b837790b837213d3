/*
 * Fills a row ViewHolder's four views from a freshly inflated row layout, as called from
 * MediaTargetAdapter.getView. unbind sets all four fields back to null.
 */
package ie.evbelor.playbackstarter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * ViewBinder<MainActivity.MediaTargetAdapter.ViewHolder>
 */
public class MainActivity$MediaTargetAdapter$ViewHolder$$ViewBinder<T extends MainActivity.MediaTargetAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivIcon'");
        target.ivIcon = finder.castView(view, R.id.ivIcon, "field 'ivIcon'");
        view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
        // Looked up as optional, so tvActivityName stays null when the row layout has no such
        // view. getView checks for that before setting its text.
        view = finder.findOptionalView(source, R.id.tvActivityName, null);
        target.tvActivityName = finder.castView(view, R.id.tvActivityName, "field 'tvActivityName'");
        view = finder.findRequiredView(source, R.id.cbSelected, "field 'cbSelected'");
        target.cbSelected = finder.castView(view, R.id.cbSelected, "field 'cbSelected'");
    }

    @Override public void unbind(T target) {
        target.ivIcon = null;
        target.tvName = null;
        target.tvActivityName = null;
        target.cbSelected = null;
    }
}
