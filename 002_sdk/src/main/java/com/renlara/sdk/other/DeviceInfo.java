package com.renlara.sdk.other;

public class DeviceInfo extends BaseDeviceInfo {

    @JsonField(value = "mac")
    public String mac;

    @JsonField(value = "imei")
    public String imei;

    @JsonField(value = "imsi")
    public String imsi;

    @JsonField(value = "sim_serial_number")
    public String simSerialNumber;

    @JsonField(value = "network_operator")
    public String networkOperator;

    @JsonField(value = "manufacturer")
    public String manufacturer;

    @JsonField(value = "root")
    public Integer root;

    @JsonField(value = "os_id")
    public Integer osId;

    @JsonField(value = "os_version")
    public String osVersion;

    @JsonField(value = "screen_size")
    public String screenSize;

    @JsonField(value = "screen_density")
    public String screenDensity;

    @JsonField(value = "screen_pixel_metric")
    public String screenPixelMetric;

    @JsonField(value = "unknown_source")
    public Integer unknownSource;

    @JsonField(value = "phone_number")
    public String phoneNumber;

    @JsonField(value = "language")
    public String language;

    @JsonField(value = "country")
    public String country;

    @JsonField(value = "time_zone")
    public String timeZone;

    @JsonField(value = "gis")
    public GeoLocation gis;

    @JsonField(value = "cpu_abi")
    public String cpuAbi;

    @JsonField(value = "host_name")
    public String hostName;

    @JsonField(value = "device_name")
    public String deviceName;

    @JsonField(value = "kernel_boot_time")
    public Long kernelBootTime;

    @JsonField(value = "wifi_bssid")
    public String wifiBssid;

    @JsonField(value = "station_net")
    public String stationNet;

    @JsonField(value = "station_cell_id")
    public Integer stationCellId;

    @JsonField(value = "station_lac")
    public Integer stationLac;

}
