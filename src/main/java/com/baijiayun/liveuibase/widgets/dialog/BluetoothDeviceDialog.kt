/*
 * devices holds the rows in display order: the recent boards from setData first, then scanned
 * boards whose address is not yet listed. refresh rebuilds the adapter's labels from devices in
 * that same order. Because of this, a list position is also an index into devices, and the click
 * handler relies on that. The scan subscription is created in onCreateView and disposed in
 * onDestroyView.
 */
package com.baijiayun.liveuibase.widgets.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.R
import com.zxyb.zxybbaselib.ble.entity.BleDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The handwriting boards to connect over Bluetooth: the boards met before (setData) and those the
 * running scan finds (each found board refreshes the open list). Tapping one connects it and
 * closes the dialog.
 */
class BluetoothDeviceDialog(private val liveRoom: LiveRoom) : DialogFragment() {

    /**
     * Only setData clears this list. addScanned only appends to it, so a board stays listed once
     * it has been found.
     */
    private val devices = ArrayList<BleDevice>()
    private var adapter: ArrayAdapter<String>? = null
    private var emptyTv: TextView? = null
    private var scanDisposable: Disposable? = null

    /**
     * Can run before the view exists, since it only fills devices. It returns this so show can be
     * chained.
     */
    fun setData(recentDevices: List<BleDevice>?): BluetoothDeviceDialog {
        devices.clear()
        recentDevices?.let { devices.addAll(it) }
        addScanned()
        return this
    }

    fun refresh() {
        addScanned()
        adapter?.run {
            clear()
            // A board without a name is labelled by its address.
            addAll(devices.map { it.name ?: it.address })
        }
        emptyTv?.visibility = if (devices.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun addScanned() {
        // Matching is by address, so a board that is scanned again, or is already among the recent
        // boards, is not added twice.
        liveRoom.zxybvm.scannedDevices.forEach { found -> if (devices.none { it.address == found.address }) devices.add(found) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = getDp(12)
        val title = TextView(context).apply {
            setText(R.string.base_live_ble_devices)
            setPadding(padding, padding, padding, padding)
        }
        emptyTv = TextView(context).apply {
            setText(R.string.base_live_ble_no_device)
            setPadding(padding, padding, padding, padding)
        }
        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, ArrayList<String>())
        val listView = ListView(context).apply {
            adapter = this@BluetoothDeviceDialog.adapter
            setOnItemClickListener { _, _, position, _ ->
                liveRoom.zxybvm.connectBleDevice(devices[position])
                dismissAllowingStateLoss()
            }
        }
        refresh()
        // Each scan event adds any new boards and redraws the rows. It is observed on the main
        // thread because refresh updates views.
        scanDisposable = liveRoom.zxybvm.observableOfScanDevice.observeOn(AndroidSchedulers.mainThread()).subscribe { refresh() }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            minimumWidth = getDp(280)
            addView(title)
            addView(emptyTv)
            addView(listView)
        }
    }

    override fun onDestroyView() {
        // Stops scan-driven refreshes once the views are gone. The next onCreateView subscribes
        // again.
        RxUtils.dispose(scanDisposable)
        super.onDestroyView()
    }
}
