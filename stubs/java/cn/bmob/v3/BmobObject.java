// Stand-in for the Bmob Android SDK (cn.bmob.v3.BmobObject), which is not available here:
// the base of every row of a Bmob table.
package cn.bmob.v3;

/**
 * 一行 Bmob 数据（行的公共字段 objectId、createdAt 等没有调用者读取，只在服务端用于排序）。
 */
public class BmobObject {
}
