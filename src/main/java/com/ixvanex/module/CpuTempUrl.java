package com.ixvanex.module;

/**
 * A CPU temperature file entry of CpuTempUrlInfo.
 */
public class CpuTempUrl {
}
