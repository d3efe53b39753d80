package com.wellerix.cem.efm.service.device;

import com.wellerix.cem.efm.model.Device;

import java.util.Optional;

/**
 * The devices that agents run on.
 */
public interface DeviceService {

    /**
     * Empty when no device has this id.
     */
    Optional<Device> getDevice(String deviceId);

    /**
     * Creates or replaces the device.
     */
    Device updateDevice(Device device);
}
