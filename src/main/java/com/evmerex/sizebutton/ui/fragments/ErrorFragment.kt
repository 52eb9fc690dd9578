/*
 * Shows an error screen with an optional message and a button that returns to the first screen.
 * newInstance(text) stores the message under "ARG_TEXT", onCreate reads it back into text, and
 * onCreateView writes it into tv_message.
 */
package com.evmerex.sizebutton.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.evmerex.sizebutton.R

class ErrorFragment : Fragment() {

  private var text: String? = null

  private fun navigateToStart(){
    val ctx = requireActivity()
    // Clear the whole back stack to get back to the first screen
    ctx.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Reading the argument here puts text in place before onCreateView runs.
    arguments?.let {
      text = it.getString("ARG_TEXT")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.fragment_error, container, false)

    // With no message, tv_message keeps whatever text the layout gives it.
    if(text != null){
        val tvMessage = view.findViewById(R.id.tv_message) as TextView
        tvMessage.text = text
    }

    val btnGoStart = view.findViewById(R.id.btnRecommendStart) as Button
    btnGoStart.setOnClickListener { navigateToStart() }

    return view
  }

  companion object {
    @JvmStatic fun newInstance(text: String?) =
      ErrorFragment().apply {
        arguments = Bundle().apply {
          putString("ARG_TEXT", text)
        }
      }

    /**
     * Leaves the bundle empty, so text stays null and the layout's own message is shown.
     */
    @JvmStatic fun newInstance() =
      ErrorFragment().apply {
        arguments = Bundle().apply {

        }
      }
    }
  }
