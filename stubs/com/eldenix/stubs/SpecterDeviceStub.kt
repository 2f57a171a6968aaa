/*
 * Stand-in for the SPECTER device, which can't be had here. Through Robolectric's Bluetooth
 * shadows it plays the device's side: it advertises its name and the Nordic UART service, accepts
 * the GATT connection, offers the word, sensor and command characteristics of SpecterUuids,
 * replays the words and readings of its session files once a second, and answers SYNC, SYNC_NEXT
 * and SYNC_ACK by handing those files over in chunks.
 */
package com.eldenix.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.eldenix.app.data.ble.SpecterUuids
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Builds one GATT service from SpecterUuids up front and flattens all session files into one
 * cyclic list of readings and one of words. Once advertise() has run and the app connects, the
 * app's own callback is wrapped: subscribing to the sensor characteristic starts a one-second loop
 * on the main looper, and command writes move a file and chunk cursor through SYNC, SYNC_NEXT and
 * SYNC_ACK. Every reply reaches the app as a characteristic change posted on the main looper.
 */
class SpecterDeviceStub(
    context: Context,
    private val files: List<Pair<String, String>>,
    val address: String = "5E:C7:E4:00:00:01",
    private val name: String = "SPECTER-1",
    private val chunkSize: Int = 64
) {
    private val main = Handler(Looper.getMainLooper())
    private val adapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val device = adapter.getRemoteDevice(address)

    private val wordChar = notifying(SpecterUuids.CHAR_WORD_UUID)
    private val sensorChar = notifying(SpecterUuids.CHAR_SENSOR_UUID)
    private val commandChar = BluetoothGattCharacteristic(
        SpecterUuids.CHAR_COMMAND_UUID,
        BluetoothGattCharacteristic.PROPERTY_WRITE,
        BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    private val service = BluetoothGattService(SpecterUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(wordChar)
        addCharacteristic(sensorChar)
        addCharacteristic(commandChar)
    }

    // What the device recorded: readings as "EMF|TEMPERATURE|HUMIDITY", words as "TYPED|VALIDATED|COUNT".
    private val readings = files.flatMap { (_, content) ->
        val array = JSONObject(content).optJSONArray("readings")
        (0 until (array?.length() ?: 0)).map { i ->
            val r = array!!.getJSONObject(i)
            "${r.optDouble("emf_magnitude")}|${r.optDouble("temperature")}|${r.optDouble("humidity")}"
        }
    }
    private val words = files.flatMap { (_, content) ->
        val array = JSONObject(content).optJSONArray("words")
        (0 until (array?.length() ?: 0)).map { i ->
            val word = array!!.getJSONObject(i).getString("word")
            "${word.uppercase()}|$word|${word.length}"
        }
    }

    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var streaming = false
    private var tick = 0
    private var fileIndex = 0
    private var chunkIndex = 0

    private fun notifying(uuid: java.util.UUID) = BluetoothGattCharacteristic(
        uuid,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ
    ).apply {
        addDescriptor(BluetoothGattDescriptor(SpecterUuids.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
    }

    /**
     * Starts advertising: the next scan finds the device, and a connection to it is accepted.
     */
    fun advertise() {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
        shadowOf(adapter.bluetoothLeScanner).addScanResult(
            ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -58, SystemClock.elapsedRealtimeNanos())
        )
    }

    private fun advertisement(): ByteArray {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(SpecterUuids.SERVICE_UUID.leastSignificantBits)
            .putLong(SpecterUuids.SERVICE_UUID.mostSignificantBits)
            .array()
        val nameBytes = name.toByteArray()
        return byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf(17, 0x07) + uuid +
            byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
    }

    private fun accept(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val appCallback = shadow.gattCallback
        this.gatt = gatt
        app = appCallback
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(wordChar)
        shadow.allowCharacteristicNotification(sensorChar)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) streaming = false
                appCallback.onConnectionStateChange(gatt, status, newState)
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) =
                appCallback.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                appCallback.onDescriptorWrite(gatt, descriptor, status)
                if (descriptor.characteristic.uuid == SpecterUuids.CHAR_SENSOR_UUID && !streaming) {
                    streaming = true
                    main.post(::stream)
                }
            }

            // Any characteristic write is taken as a command and is never passed on to the app
            // callback, so the app gets no onCharacteristicWrite here, unlike Android, which
            // reports each completed write there.
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val command = String(characteristic.value, Charsets.UTF_8)
                main.post { onCommand(command) }
            }
        })
        main.post { shadow.notifyConnection(address) }
    }

    private fun stream() {
        if (!streaming) return
        if (readings.isNotEmpty()) send(sensorChar, readings[tick % readings.size])
        if (words.isNotEmpty()) send(wordChar, words[tick % words.size])
        tick++
        main.postDelayed(::stream, 1000)
    }

    private fun onCommand(command: String) {
        when (command) {
            "SYNC" -> {
                fileIndex = 0
                send(sensorChar, "SYNC_LIST|${files.size}")
                if (files.isEmpty()) send(sensorChar, "SYNC_DONE") else offerFile()
            }
            "SYNC_NEXT" -> {
                val (filename, content) = files.getOrNull(fileIndex) ?: return
                val chunks = content.chunked(chunkSize)
                if (chunkIndex < chunks.size) {
                    send(sensorChar, "SYNC_DATA|$fileIndex|$chunkIndex|${chunks.size}|${chunks[chunkIndex]}")
                    chunkIndex++
                } else {
                    send(sensorChar, "SYNC_EOF|$filename")
                }
            }
            "SYNC_ACK" -> {
                fileIndex++
                if (fileIndex < files.size) offerFile() else send(sensorChar, "SYNC_DONE")
            }
            "PING" -> send(sensorChar, "PONG")
        }
    }

    private fun offerFile() {
        chunkIndex = 0
        send(sensorChar, "SYNC_FILE|$fileIndex|${files.size}|${files[fileIndex].first}")
    }

    private fun send(characteristic: BluetoothGattCharacteristic, text: String) {
        val gatt = gatt ?: return
        main.post { app?.onCharacteristicChanged(gatt, characteristic, text.toByteArray(Charsets.UTF_8)) }
    }
}
