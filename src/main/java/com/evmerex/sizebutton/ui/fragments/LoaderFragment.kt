/*
 * Shows the fragment_loader layout and nothing else; it keeps no state, and newInstance attaches
 * an empty arguments bundle.
 */
package com.evmerex.sizebutton.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.evmerex.sizebutton.R

class LoaderFragment : Fragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {

    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_loader, container, false)
  }

  companion object {
    @JvmStatic fun newInstance() =
      LoaderFragment().apply {
        arguments = Bundle().apply {

        }
      }
    }
  }
