package com.dortedex.lib.vapix3.disks;

/**
 * File system of a disk. NONE stands for a disk without a usable file system ("illegal" in disk
 * lists) and for "no required file system".
 */
public enum VapixDiskFileSystem {
    EXT4,
    VFAT,
    CIFS,
    NONE
}
