/*
 * Receives GATT events for one BleConfig and turns them into its state and waiter signals. Link up
 * starts service discovery and sets state 1, and successful discovery sets 2 and releases
 * connectWaiter. A descriptor write sets 4 and releases notifyWaiter, each characteristic write
 * releases writeWaiter, and link loss sets 3. State changes and notification data go to the
 * connector's listener when one is set. RSSI readings feed a distance trend check.
 */
package com.fennoto.sdk.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.fennoto.sdk.Utils;

class GattCallbackHandler extends BluetoothGattCallback {
    final BleConfig connector;

    GattCallbackHandler(BleConfig connector) {
        super();
        this.connector = connector;
    }

    public void logCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(status != 0) {
            return;
        }
        byte[] value = characteristic.getValue();
        if(value == null) {
            return;
        }
        int length = value.length;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if(value != null && value.length > 0 && this.connector.listener != null) {
            this.connector.listener.onDataReceived(value);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A write callback for any other characteristic still releases writeWaiter, as a failure.
        if(characteristic.getUuid().equals(BleConfig.WRITE_CHAR_UUID)) {
            this.connector.writeWaiter.setResult(status == 0);
        } else {
            this.connector.writeWaiter.setResult(false);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        try {
            // In BluetoothProfile, 2 is connected and 0 is disconnected; the intermediate
            // connecting and disconnecting states are ignored.
            if(newState == 2) {
                if(this.connector.bluetoothGatt != null) {
                    this.connector.bluetoothGatt.discoverServices();
                }
                Thread.sleep(BluetoothHelper.sleepShortMs, 0);
                this.connector.connectionState = 1;
                if(this.connector.listener == null) {
                    return;
                }

                this.connector.listener.onStateChanged(this.connector.connectionState);
            } else if(newState == 0) {
                this.connector.connectionState = 3;
                if(this.connector.listener == null) {
                    return;
                }

                this.connector.listener.onStateChanged(this.connector.connectionState);
            } else {
                return;
            }

        } catch(Exception ignored) {
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Any successful descriptor write sets state 4 and notifies the listener. notifyWaiter is
        // released as success only when the written value equals ENABLE_NOTIFICATION_VALUE, and a
        // failed write releases it as a failure.
        if(status == 0) {
            this.connector.connectionState = 4;
            if(Utils.compareBytes(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                this.connector.notifyWaiter.setResult(true);
            }

            if(this.connector.listener != null) {
                this.connector.listener.onStateChanged(this.connector.connectionState);
            }
        } else {
            this.connector.notifyWaiter.setResult(false);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Estimated distance from the signal strength
        float distance = (float) Math.pow(10.0, (float) ((Math.abs(rssi) - 59) / 20.0));
        this.connector.rssiSamples.add(new Float(distance));
        int size = this.connector.rssiSamples.size();
        // Once more than ten samples exist, leading entries are removed and three windows are
        // averaged: the newest four (indices 6 to 9), the middle three (3 to 5) and the oldest
        // three (0 to 2).
        if(size > 10) {
            for(int index = 0; index < size - 10; ++index) {
                this.connector.rssiSamples.remove(index);
            }

            float recentAverage = ((Float) this.connector.rssiSamples.get(9) + (Float) this.connector.rssiSamples.get(8)
                    + (Float) this.connector.rssiSamples.get(7) + (Float) this.connector.rssiSamples.get(6)) / 4.0F;
            float middleAverage = ((Float) this.connector.rssiSamples.get(5) + (Float) this.connector.rssiSamples.get(4)
                    + (Float) this.connector.rssiSamples.get(3)) / 3.0F;
            float oldestAverage = ((Float) this.connector.rssiSamples.get(2) + (Float) this.connector.rssiSamples.get(1)
                    + (Float) this.connector.rssiSamples.get(0)) / 3.0F;
            ((Float) this.connector.rssiSamples.get(9)).floatValue();
            ((Float) this.connector.rssiSamples.get(8)).floatValue();
            ((Float) this.connector.rssiSamples.get(7)).floatValue();
            double recent = recentAverage;
            double middle = middleAverage;
            // Fires when no window is more than 0.5 below the one before it and the recent average
            // is under 1.5. For example, oldest 2.0, middle 1.6 and recent 1.2 pass, since 1.2 >
            // 1.1, 1.6 > 1.5 and 1.2 < 1.5. The samples are then cleared so the check starts over.
            if(recent > middle - 0.5 && middle > oldestAverage - 0.5 && recent < 1.5) {
                this.connector.rssiSamples.clear();
                if(this.connector.listener != null) {
                    this.connector.listener.onStateChanged(BleConfig.STATE_RSSI_CHANGE);
                }
            }

        }

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery leaves the state unchanged but still releases connectWaiter as a
        // failure, and the listener still receives the current state.
        if(status == 0) {
            this.connector.connectionState = 2;
        }

        this.connector.connectWaiter.setResult(status == 0);
        if(this.connector.listener != null) {
            this.connector.listener.onStateChanged(this.connector.connectionState);
        }
    }
}
