/*
 * Copies the row layout's icon and name views into a MyItemView's fields and clears them again on
 * unbind. Because findRequiredView is used, binding fails when either id is absent from the source
 * view.
 */
package ie.evbelor.playbackstarter;

import android.view.View;

import butterknife.ButterKnife;

public class OptionsListActivity$MyItemView$$ViewBinder<T extends OptionsListActivity.MyItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.civIcon, "field 'civIcon'");
        target.civIcon = finder.castView(view, R.id.civIcon, "field 'civIcon'");
        view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
        target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    }

    /**
     * Only the field references are dropped; the views themselves stay attached to the row.
     */
    @Override
    public void unbind(T target) {
        target.civIcon = null;
        target.tvName = null;
    }
}
