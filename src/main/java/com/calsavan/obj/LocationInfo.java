package com.calsavan.obj;

/**
 * Plain holder for one sent position. Fields start at zero or empty.
 */
public class LocationInfo {
    public int XPos = 0;
    public int YPos = 0;
    public String Name = "";
    public int Acc = 0;
    // 0: gps로 위치보냄
    // 1. network로 위치정보 보냄
    public int loctype = 0;
}
