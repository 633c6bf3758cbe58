/*
 * Shows the booking rules of the gym currently selected in NorneTroApplication: reservLimit,
 * cancelLimit and signLimit on three lines, followed by the gym's own rule text. The text is
 * rebuilt on every onResume, so a change of selected gym is picked up when the fragment returns to
 * the foreground.
 */
package nornetro.fit.booking.UI.Venue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.R

class RegulationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_regulation, container, false)

    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    private fun renderUI() {
        val data = NorneTroApplication.getSelectGym().gymData
        // Each limit is formatted into its string resource; for example, a reservLimit of 3 is
        // passed as the text "3" to the reserv_limit format.
        var text = getString(R.string.reserv_limit, data.reservLimit.toString())
        text += "\n" + getString(R.string.cancel_limit, data.cancelLimit.toString())
        text += "\n" + getString(R.string.sign_limit, data.signLimit.toString())
        // view is null before onCreateView and after the view is destroyed, and in that case
        // nothing is set.
        view?.findViewById<TextView>(R.id.rule_tv)?.text = text
        view?.findViewById<TextView>(R.id.gym_rule_tv)?.text = data.gymRule
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment RegulationFragment.
         */
        fun newInstance(): RegulationFragment {
            val fragment = RegulationFragment()
            fragment.setArguments(Bundle())
            return fragment
        }
    }

}
