/*
 * Builds the viewer from the arguments that newInstance stores. onCreate applies a theme style
 * when the argument is not 0. onViewCreated fills a ViewPager with one Glide-loaded ImageView per
 * URL. A page-change listener keeps the index text in step, and the start position is clamped into
 * the list before the first page is shown. The whiteboard link is hidden when no URL was given,
 * and the close button dismisses the dialog.
 */
package com.baijiayun.livebase.widgets.dialog.preview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.baijiayun.glide.Glide
import com.baijiayun.livebase.R

/**
 * Full-screen viewer of pictures given by URL, swiped page by page from a start index, with the
 * page number ("2/5") when showIndex is set and a link opening the whiteboard URL when one is given.
 */
class PictureWatcherFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 keeps DialogFragment's default theme; any other value is used as a theme
        // resource together with STYLE_NO_TITLE.
        val style = arguments?.getInt(KEY_STYLE, 0) ?: 0
        if (style != 0) setStyle(STYLE_NO_TITLE, style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.gcstudy_fragment_picture_watcher, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val urls = args.getStringArrayList(KEY_URLS) ?: arrayListOf()
        val indexTv = view.findViewById<TextView>(R.id.gcstudy_picture_index)
        indexTv.visibility = if (args.getBoolean(KEY_SHOW_INDEX)) View.VISIBLE else View.GONE
        val pager = view.findViewById<ViewPager>(R.id.gcstudy_picture_pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough to match a view to its key.
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(container.context).also {
                container.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Glide.with(container.context).load(urls[position]).into(it)
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indexTv.text = "${position + 1}/${urls.size}"
            }
        })
        // Clamps the requested start. With 5 URLs, position 9 becomes 4 and -1 becomes 0. With no
        // URLs, maxOf keeps the range at 0..0, so coerceIn gets a valid range.
        val start = args.getInt(KEY_POSITION).coerceIn(0, maxOf(urls.size - 1, 0))
        // onPageSelected does not fire when start is 0, because that is already the pager's
        // current item, so the text is set here first. With no URLs it reads "1/0".
        indexTv.text = "${start + 1}/${urls.size}"
        pager.currentItem = start
        val whiteboardUrl = args.getString(KEY_WHITEBOARD)
        view.findViewById<View>(R.id.gcstudy_picture_whiteboard).apply {
            visibility = if (whiteboardUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(whiteboardUrl))) }
        }
        view.findViewById<View>(R.id.gcstudy_picture_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        private const val KEY_URLS = "urls"
        private const val KEY_POSITION = "position"
        private const val KEY_SHOW_INDEX = "show_index"
        private const val KEY_WHITEBOARD = "whiteboard_url"
        private const val KEY_STYLE = "style"

        /**
         * position is not checked here; onViewCreated clamps it. A null or empty whiteboardUrl
         * hides the whiteboard link.
         */
        fun newInstance(urls: ArrayList<String>, position: Int, showIndex: Boolean, whiteboardUrl: String?, style: Int) =
                PictureWatcherFragment().apply {
                    arguments = Bundle().apply {
                        putStringArrayList(KEY_URLS, urls)
                        putInt(KEY_POSITION, position)
                        putBoolean(KEY_SHOW_INDEX, showIndex)
                        putString(KEY_WHITEBOARD, whiteboardUrl)
                        putInt(KEY_STYLE, style)
                    }
                }
    }
}
