package kotlinx.android.synthetic.main.selectfavorites_intake_fragment;

import android.view.View;
import androidx.fragment.app.Fragment;

/**
 * Looks a view up in a fragment's view. Written in Java so that Kotlin sees the result as a
 * platform type: the fragment uses the same property both with and without `?.`.
 */
final class SyntheticViews {
    static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
