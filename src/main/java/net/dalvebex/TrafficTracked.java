package net.dalvebex;

/**
 * 标记参与流量统计的请求体或响应体
 */
public interface TrafficTracked {
}
