/*
 * Reads and writes devices by identifier in the distributed DEVICE_CACHE map, where a missing
 * device reads as an empty Optional.
 */
package com.wellerix.cem.efm.service.device;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.wellerix.cem.efm.cluster.SupportedDistributedCaches;
import com.wellerix.cem.efm.model.Device;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps devices in the Hazelcast map that all cluster nodes share.
 */
@Service
public class StandardDeviceService implements DeviceService {

    private final IMap<String, Device> devices;

    @Autowired
    public StandardDeviceService(HazelcastInstance hazelcastInstance) {
        this.devices = hazelcastInstance.getMap(SupportedDistributedCaches.DEVICE_CACHE);
    }

    @Override
    public Optional<Device> getDevice(String deviceId) {
        return Optional.ofNullable(devices.get(deviceId));
    }

    @Override
    public Device updateDevice(Device device) {
        // set replaces any existing entry without returning it, and the object given is returned
        // unchanged.
        devices.set(device.getIdentifier(), device);
        return device;
    }
}
