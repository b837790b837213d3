/*
 * Binds MainActivity's list view and ad view by id and wires list taps to itemClicked. unbind
 * clears both fields so the activity no longer holds the views.
 */
package ie.evbelor.playbackstarter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

/**
 * ViewBinder<MainActivity>
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field and the method for the error raised when the
        // layout lacks this view.
        view = finder.findRequiredView(source, R.id.lvChoices, "field 'lvChoices' and method 'itemClicked'");
        target.lvChoices = finder.castView(view, R.id.lvChoices, "field 'lvChoices'");
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
                // Only the row position is passed on; the clicked view and the row id are ignored.
                target.itemClicked(p2);
            }
        });
        view = finder.findRequiredView(source, R.id.avAdvertisement, "field 'avAdvertisement'");
        target.avAdvertisement = finder.castView(view, R.id.avAdvertisement, "field 'avAdvertisement'");
    }

    @Override public void unbind(T target) {
        target.lvChoices = null;
        target.avAdvertisement = null;
    }
}
