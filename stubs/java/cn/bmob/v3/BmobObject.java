// Stand-in for the Bmob Android SDK (cn.bmob.v3.BmobObject), which is not available here:
// the base of every row of a Bmob table.
package cn.bmob.v3;

import java.io.Serializable;

/**
 * 一行 Bmob 数据的公共字段。
 */
public class BmobObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public String getCreatedAt() { return createdAt; }
    public String getUpdatedAt() { return updatedAt; }
}
