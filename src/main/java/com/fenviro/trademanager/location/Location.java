/*
 * A plain data holder for one position record: its coordinates, time, type, address and
 * description text, height, radius, direction and speed, all kept in public fields with no checks.
 */
package com.fenviro.trademanager.location;

public class Location {
    public int locationId;          // 位置数据标识
    public String time;             // 时间
    public int type;                // 类型
    public String address;          // 地址
    public String describe;         // 位置描述
    public double lontitude;        // 经度
    public double latitude;         // 纬度
    public int height;              // 海拔高度
    public float radius;            // 半径
    public float direction;         // 方位角
    public float speed;             // 移动速度

    public Location(){}

    /**
     * Only the two coordinates are set here, and every other field keeps its Java default: 0 for
     * numbers and null for strings.
     */
    public Location(double latitude, double lontitude) {
        this.latitude = latitude;
        this.lontitude = lontitude;
    }

    /**
     * locationId, address, describe, height, direction and speed stay at their defaults here.
     */
    public Location(String time, int type, double lontitude, double latitude, float radius) {
        this.time = time;
        this.type = type;
        this.lontitude = lontitude;
        this.latitude = latitude;
        this.radius = radius;
    }

    public Location(int locationId, String time, int type, String address, String describe, double lontitude, double latitude, float radius) {
        this.locationId = locationId;
        this.time = time;
        this.type = type;
        this.address = address;
        this.describe = describe;
        this.lontitude = lontitude;
        this.latitude = latitude;
        this.radius = radius;
    }
}
