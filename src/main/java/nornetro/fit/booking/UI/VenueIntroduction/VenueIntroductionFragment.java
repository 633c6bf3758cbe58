/*
 * Fragment whose only work is inflating the fragment_venue_introduction layout; it holds no state
 * and binds no data.
 */
package nornetro.fit.booking.UI.VenueIntroduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import nornetro.fit.booking.R;

public class VenueIntroductionFragment extends Fragment {

    /*
        场馆缩影界面
    */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_venue_introduction, container, false);
    }
}
