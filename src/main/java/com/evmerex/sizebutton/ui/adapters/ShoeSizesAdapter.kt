/*
 * Feeds a list widget with size labels: the nested input lists are turned into display strings by
 * ShoeStringHelper.formatUnicodeCharsList, and each string is shown in a newly inflated
 * size_item_cell view. update swaps in new strings and tells the widget to redraw.
 */
package com.evmerex.sizebutton.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.utils.ShoeStringHelper

class ShoeSizesAdapter(list: ArrayList<ArrayList<*>>) : BaseAdapter() {
    /**
     * The constructor list and update both go through the same formatting, so getCount, getItem
     * and getView always read one list of strings.
     */
    var sizesList: List<String> = ShoeStringHelper.formatUnicodeCharsList(list)

    override fun getCount(): Int {
        return sizesList.size
    }

    override fun getItem(position: Int): String {
        return sizesList[position]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, container: ViewGroup?): View {
        val inflater =
            container?.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.size_item_cell, null)

        val tvSizeText = view.findViewById(R.id.tv_size_item) as TextView
        tvSizeText.text = sizesList[position]

        return view

    }

    fun update(data: ArrayList<ArrayList<*>>) {
        sizesList = ShoeStringHelper.formatUnicodeCharsList(data)
        // Called after the list is replaced, so the widget re-reads getCount and getView against
        // the new strings.
        notifyDataSetChanged()
    }
}
