/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per device with its name and
 * address. Every row shares the one click listener, and each bind stores the row's BluetoothDevice
 * as the view tag, so the listener can read the clicked device from the view. The list is kept by
 * reference, so item count and contents follow the caller's list at each call.
 */
package com.rensarix.nativereflect.fragment.adapter;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;

import java.util.List;

public class DeviceConnectAdapter extends RecyclerView.Adapter {
    private List<BluetoothDevice> deviceList = null;
    private View.OnClickListener listener;

    public DeviceConnectAdapter(List<BluetoothDevice> deviceList, View.OnClickListener listener) {
        this.deviceList = deviceList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the parent's layout params are not applied to the inflated row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, null);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceHolder) {
            ((DeviceHolder) holder).init(deviceList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return deviceList.size();
    }

    class DeviceHolder extends RecyclerView.ViewHolder {
        TextView mNameTv;
        TextView mAddressTv;

        public DeviceHolder(View itemView) {
            super(itemView);
            mNameTv = itemView.findViewById(R.id.name);
            mAddressTv = itemView.findViewById(R.id.address);
            itemView.setOnClickListener(listener);
        }

        public void init(BluetoothDevice device) {
            mNameTv.setText(device.getName());
            mAddressTv.setText(device.getAddress());
            // The tag is reset on every bind, so a recycled row reports the device now shown in
            // it.
            itemView.setTag(device);
        }
    }
}
