/*
 * Shows CustomerAtGym entries as cards in a RecyclerView, each labelled with its gym's names. Rows
 * are counted and bound from filterData, which reSetData replaces along with dataList before
 * asking for a full redraw. A click on a card passes its position and entry to the listener set
 * through setOnVenueClickLitener.
 */
package nornetro.fit.coachassistant.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import nornetro.fit.booking.Model.CustomerAtGym
import nornetro.fit.booking.R

class VenueListAdapter(dataList: List<CustomerAtGym>) : RecyclerView.Adapter<VenueListAdapter.ViewHolder>() {

    var dataList = dataList
    private var filterData: List<CustomerAtGym> = dataList
    var mOnVenueClickClickLitener: OnVenueClickClickLitener? = null

    interface OnVenueClickClickLitener {
        fun onItemClick(position: Int, venueData: CustomerAtGym)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_venue_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val venueData = filterData[position]

        // Joins the two names with one space, so rootName "North" and name "Pool" show as "North
        // Pool".
        holder.venue_name_tv.text = venueData.gymData.rootName + " " + venueData.gymData.name

        // A click handler is attached only if a listener is already set when the row binds, and it
        // keeps that bind's position and entry.
        if (mOnVenueClickClickLitener != null) {
            holder.item.setOnClickListener(View.OnClickListener { mOnVenueClickClickLitener!!.onItemClick(position, venueData) })
        }

    }

    fun setOnVenueClickLitener(mOnVenueClickClickLitener: OnVenueClickClickLitener) {
        this.mOnVenueClickClickLitener = mOnVenueClickClickLitener
    }

    override fun getItemCount(): Int {
        return filterData.size
    }

    fun reSetData(newDataList: List<CustomerAtGym>) {
        this.dataList = newDataList
        // The bound rows are read from filterData, so it must follow the new list
        this.filterData = newDataList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var venue_name_tv: TextView = itemView.findViewById(R.id.venue_name_tv)
        var item: CardView = itemView.findViewById(R.id.item)
    }
}
