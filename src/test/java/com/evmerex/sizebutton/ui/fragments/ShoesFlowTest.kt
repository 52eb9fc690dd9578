/*
 * Robolectric tests of the shoe form's two ways to a recommendation: by a favourite brand and the
 * size worn in it, and by foot length and foot shape. The brand path also checks the
 * case-insensitive brand search, the fall-back to the favourites when a search cannot be answered,
 * and the switching of size regions. The foot path checks the cm and inch lists of the foot
 * spinner and that the chosen shape is sent. The helpers read and tap GridView cells, and they
 * first wait for the grid's layout, because a GridView makes its child views only when it lays
 * them out.
 */
package com.evmerex.sizebutton.ui.fragments

import android.widget.GridView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.core.view.children
import com.evmerex.sizebutton.R
import com.evmerex.sizebutton.SizeServiceRule
import com.evmerex.sizebutton.click
import com.evmerex.sizebutton.clickTo
import com.evmerex.sizebutton.idleUntil
import com.evmerex.sizebutton.openForm
import com.evmerex.sizebutton.request
import com.evmerex.sizebutton.screen
import com.evmerex.sizebutton.tapButton
import com.evmerex.sizebutton.text
import com.evmerex.sizebutton.type
import com.evmerex.sizebutton.ui.FormActivity
import com.evmerex.sizebutton.ui.views.checkables.ImageSelectorRadioGroup
import com.evmerex.sizebutton.ui.views.checkables.RadioImageSelectorButton
import com.evmerex.sizequeryandroid.model.PopupData
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShoesFlowTest {
    @get:Rule
    val sizeService = SizeServiceRule()

    /** What each cell of a grid shows, once the grid has laid them out. */
    private fun FormActivity.cells(grid: Int, text: Int): List<String> {
        val view = findViewById<GridView>(grid)
        // A grid has no child views before layout, so reading earlier would give fewer cells than
        // the adapter holds.
        idleUntil("the grid's cells") { view.childCount == view.adapter.count }
        return view.children.map { it.findViewById<android.widget.TextView>(text).text.toString() }.toList()
    }

    /**
     * Fires the grid's item-click listener as a tap would; getChildAt gives null for a cell not
     * yet laid out, so cells() is called first where a grid is new.
     */
    private fun FormActivity.tapCell(grid: Int, position: Int) =
        findViewById<GridView>(grid).let { it.performItemClick(it.getChildAt(position), position, 0) }

    private fun FormActivity.shownResult(): String {
        // Only a non-empty result ends the wait; an error screen never satisfies it.
        idleUntil("the result") { text(R.id.tvRecommendSizeInfo).isNotEmpty() }
        return text(R.id.tvRecommendSizeInfo)
    }

    @Test
    fun byBrandTheSizeAPersonWearsGivesTheRecommendation() {
        val form = openForm(tapButton("RUNNING_SHOES"))
        assertEquals(listOf("Trailmark", "Northpace", "Stridewell"), form.cells(R.id.gv_shoe_favs, R.id.tv_shoe_fav))
        // The pictures arrive after the names, so the wait holds until every cell's ImageView has
        // a drawable.
        idleUntil("the brand pictures") { form.findViewById<GridView>(R.id.gv_shoe_favs).children.all { it.findViewById<ImageView>(R.id.iv_shoe_fav).drawable != null } }

        // Typing "tra" and then "STRI" checks that case is ignored and that only the later query's
        // result stays: one brand, Stridewell.
        form.type(R.id.etSearch, "tra")
        form.type(R.id.etSearch, "STRI")
        idleUntil("the search") { form.findViewById<GridView>(R.id.gv_shoe_favs).adapter.count == 1 }
        assertEquals(listOf("Stridewell"), form.cells(R.id.gv_shoe_favs, R.id.tv_shoe_fav))
        // With the service stopped the search for "north" gets no answer, and the grid must go
        // back to the three favourites; the service is started again before the sizes are needed.
        sizeService.service.stop()
        form.type(R.id.etSearch, "north")
        idleUntil("the favourites to come back") { form.findViewById<GridView>(R.id.gv_shoe_favs).adapter.count == 3 }
        sizeService.service.start()

        // The first favourite, Trailmark, opens its size screen.
        form.tapCell(R.id.gv_shoe_favs, 0)
        idleUntil("the sizes") { form.screen() is ShoesSizeSelectFragment }
        assertEquals("Trailmark", form.text(R.id.tv_brand_text))
        val regions = form.findViewById<RadioGroup>(R.id.rg_size_region)
        // EU comes first and starts checked; the second test shows that the popup's shoe_system
        // decides which region starts checked.
        assertEquals(listOf("EU", "UK"), regions.children.map { (it as RadioButton).text.toString() }.toList())
        assertTrue((regions.getChildAt(0) as RadioButton).isChecked)
        // Sizes with a fraction show it as ⅓ or ⅔ rather than as a decimal.
        assertEquals(listOf("39", "40", "40 ⅔", "41 ⅓", "42", "43", "44", "45"), form.cells(R.id.gv_shoe_sizes, R.id.tv_size_item))
        (regions.getChildAt(1) as RadioButton).performClick()
        // After switching to UK the grid holds UK sizes, and the second one reads 6.5.
        assertEquals("6.5", form.cells(R.id.gv_shoe_sizes, R.id.tv_size_item)[1])
        form.clickTo<ShoesFormFragment>(R.id.btn_go_back_sizes)

        form.tapCell(R.id.gv_shoe_favs, 0)
        idleUntil("the sizes") { form.screen() is ShoesSizeSelectFragment }
        // Called for its wait, so the size grid is laid out before tapCell looks for its third
        // cell.
        form.cells(R.id.gv_shoe_sizes, R.id.tv_size_item)
        form.tapCell(R.id.gv_shoe_sizes, 2)
        // The third size, 40 ⅔, comes back as the result EU 40 ⅔.
        assertEquals("EU 40 ⅔", form.shownResult())
        assertEquals("tester", form.screen()!!.request().user)
    }

    @Test
    fun theSizesShownAreThoseOfTheRegionThatStartsChecked() {
        val form = openForm(tapButton("RUNNING_SHOES"))
        // Rewrites the popup JSON so that shoe_system is UK instead of EU.
        val json = form.screen()!!.requireArguments().getString("ARG_DATA")!!.replace("\"shoe_system\":\"EU\"", "\"shoe_system\":\"UK\"")
        val data = Gson().fromJson(json, PopupData::class.java)
        form.supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ShoesSizeSelectFragment.newInstance("RUNNING_SHOES", "tester", data, data.shoeFavs[0]))
            .commit()
        idleUntil("the sizes") { form.screen() is ShoesSizeSelectFragment }
        // The UK button, the second one, starts checked, and the first size shown is the UK 6
        // rather than the EU 39.
        assertTrue((form.findViewById<RadioGroup>(R.id.rg_size_region).getChildAt(1) as RadioButton).isChecked)
        assertEquals("6", form.cells(R.id.gv_shoe_sizes, R.id.tv_size_item)[0])
    }

    @Test
    fun byFootLengthTheFootAndItsShapeGiveTheRecommendation() {
        val form = openForm(tapButton("RUNNING_SHOES"))
        // Going to the foot measures, back, and forward again checks that the link works both
        // ways.
        form.clickTo<ShoesMeasuresFragment>(R.id.tv_to_basic_measures)
        form.clickTo<ShoesFormFragment>(R.id.tv_to_basic_measures)
        form.clickTo<ShoesMeasuresFragment>(R.id.tv_to_basic_measures)
        val foot = form.findViewById<Spinner>(R.id.spFoot)
        // The foot list runs from 20.0 to 31.5 cm, with 26.5 cm selected.
        assertEquals(listOf("20.0 cm", "31.5 cm", "26.5 cm"), listOf(foot.adapter.getItem(0), foot.adapter.getItem(foot.adapter.count - 1), foot.selectedItem))
        form.click(R.id.toggle_cm_in)
        // In inches the list runs from 7.9 to 12.5, and the selected 26.5 cm becomes 10.4 in (26.5
        // / 2.54 = 10.43).
        assertEquals(listOf("7.9 in", "12.5 in", "10.4 in"), listOf(foot.adapter.getItem(0), foot.adapter.getItem(foot.adapter.count - 1), foot.selectedItem))

        form.clickTo<ShoesImageSelectorFragment>(R.id.btn_main_continue)
        val shapes = form.findViewById<ImageSelectorRadioGroup>(R.id.rg_feet_type).children.filterIsInstance<RadioImageSelectorButton>()
        // Shape 2 starts checked, and it is what the request sends as footType.
        assertEquals(2, shapes.single { it.isChecked }.value)
        // clickTo returns the new screen, whose request() shows what was sent.
        assertEquals(2, form.clickTo<ResultsFragment>(R.id.btn_recommend_me).request().footType)
        assertEquals("EU 42", form.shownResult())
        // Back returns to the foot shapes while the result screen is gone.
        form.onBackPressed()
        idleUntil("the foot shapes") { form.screen() is ShoesImageSelectorFragment }
        form.clickTo<ShoesMeasuresFragment>(R.id.btn_go_back)
        form.clickTo<ShoesImageSelectorFragment>(R.id.btn_main_continue)
        // Picks shape 3 after going back to the measures and forward again, so the choice is made
        // on a fresh shape screen.
        form.findViewById<ImageSelectorRadioGroup>(R.id.rg_feet_type).children.filterIsInstance<RadioImageSelectorButton>().first { it.value == 3 }.performClick()

        form.clickTo<ResultsFragment>(R.id.btn_recommend_me)
        val request = form.screen()!!.request()
        // The foot goes out in the inch value that was chosen, 10.4, together with shape 3.
        assertEquals(listOf(10.4f, 3), listOf(request.foot, request.footType))
        assertEquals("EU 42", form.shownResult())
    }
}
