/*
 * Supplies a grid with one cell per ShoeFavs entry. getView inflates shoe_fav_item_cell, loads the
 * entry's thumb into its image with Glide and puts the entry's text in its label. setItems swaps
 * in a new list and tells the grid to ask for its cells again.
 */
package com.evmerex.sizebutton.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evmerex.sizebutton.R
import com.evmerex.sizequeryandroid.model.ShoeFavs

/**
 * The brands a person can pick a size from: each cell shows the brand's picture and name.
 */
class ShoeFavsAdapter(list: List<ShoeFavs>) : BaseAdapter() {
    var shoeFavs: List<ShoeFavs> = list

    override fun getCount(): Int {
        return shoeFavs.size
    }

    override fun getItem(position: Int): ShoeFavs {
        return shoeFavs[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is the entry's own id, not its position; a position outside the list throws
        // here, as it does in getItem.
        return shoeFavs[position].id.toLong()
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup?): View {
        val inflater =
            container?.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.shoe_fav_item_cell, null)

        val shoeFav = shoeFavs[position]
        val ivShoeFav = view.findViewById(R.id.iv_shoe_fav) as ImageView
        // An empty thumb loads nothing, so the image keeps whatever the cell layout gives it.
        if (shoeFav.thumb.isNotEmpty()) {
            Glide.with(view).load(shoeFav.thumb).into(ivShoeFav)
        }
        val tvShoeFav = view.findViewById(R.id.tv_shoe_fav) as TextView
        tvShoeFav.text = shoeFav.text

        return view
    }

    /**
     * Replaces the whole list and redraws the grid.
     */
    fun setItems(list: List<ShoeFavs>) {
        shoeFavs = list
        notifyDataSetChanged()
    }
}
