package app.net.model;

/**
 * 原始返回数据，请注意处理编码
 */
public class RawResponse {
    // 返回数据类型
    public String contentType;
    // 字节数据
    public byte[] body;

}
