/*
 * Maps integer result codes to the Chinese text shown to the user when an operation fails. A
 * single static HashMap is filled once, by one put per key, when the class is first initialized.
 * getMessage reads from it with no fallback, so callers get null for any code that is not listed.
 * The map is public and writable, so entries can also be read or changed directly, and each put
 * for an existing key replaces the earlier text.
 */
package app.common.dialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state; everything is static and usable without constructing the class.
 */
public class ErrorMessages {
    /**
     * Keyed by boxed Integer codes, which may be zero, negative or above 100000; many keys share
     * identical text, so a message string alone does not identify the code that produced it.
     */
    public static final Map<Integer, String> messages = new HashMap<>();

    static {
        // Zero and the negative codes sit in the same map as the positive ones; -2 and -5 resolve
        // to the same text, so a caller that shows the message cannot tell them apart.
        messages.put(0, "网络不可用，请稍后重试");
        messages.put(-1, "操作失败！");
        messages.put(-2, "网络不给力，请检查您的网络设置");
        messages.put(-5, "网络不给力，请检查您的网络设置");

        // The three-digit codes carry local storage and file-access messages, kept apart from the
        // server-side file codes in the 3000s.
        messages.put(110, "存储卡空间不足");
        messages.put(115, "SD卡异常");
        messages.put(120, "本地文件不存在");
        messages.put(130, "SD卡无法读写");

        messages.put(1001, "参数错误！");
        messages.put(1002, "保险箱已锁定，请重新打开保险箱");
        messages.put(1004, "参数错误！");
        messages.put(1005, "参数错误！");
        messages.put(1006, "参数错误！");
        messages.put(1013, "参数错误！");
        // Put order has no effect on lookup, so 1007 and 2008 can sit among other ranges; only a
        // second put for the same key matters, since the later value wins.
        messages.put(1007, "客户端版本太低 ，请更新至最新版本");
        messages.put(2008, "您很久没有登录了,请重新登录！");

        messages.put(2001, "用户信息无效！");
        messages.put(2003, "用户信息无效！");
        messages.put(2004, "用户信息无效！");
        messages.put(2006, "用户信息无效！");
        messages.put(2009, "用户信息无效！");
        messages.put(2021, "用户信息无效！");

        messages.put(2014, "今日激活名额已用完，请明天再试！");
        messages.put(2015, "你已经激活，不需要再次激活了！");

        // Several file codes collapse onto one text: 3005 and 3025 share one, 3007, 3008, 3009 and
        // 3011 share another while 3010 differs, and eight codes from 3003 to 3107 share the
        // name-validity text.
        messages.put(3001, "当前文件或目录不存在！");
        messages.put(3002, "添加文件或目录失败，请稍后再试！");
        messages.put(3005, "该目录下存在同名文件(夹)，操作失败！");
        messages.put(3025, "该目录下存在同名文件(夹)，操作失败！");
        messages.put(3007, "文件不存在！");
        messages.put(3008, "文件不存在！");
        messages.put(3009, "文件不存在！");
        messages.put(3011, "文件不存在！");
        messages.put(3010, "操作失败，请稍后再试！");
        messages.put(3021, "文件路径超出了长度限制，请缩短路径！");
        messages.put(3003, "文件名称不合法，操作失败");
        messages.put(3004, "文件名称不合法，操作失败");
        messages.put(3006, "文件名称不合法，操作失败");
        messages.put(3022, "文件名称不合法，操作失败");
        messages.put(3023, "文件名称不合法，操作失败");
        messages.put(3024, "文件名称不合法，操作失败");
        messages.put(3026, "文件名称不合法，操作失败");
        messages.put(3107, "文件名称不合法，操作失败");
        messages.put(3109, "文件数量超出了限制");

        // Every key in this run, including the 4400 to 4405 block, returns the same
        // parameter-error text; adding another code to it only needs one more put with identical
        // text.
        messages.put(4001, "参数错误，请稍后再试！");
        messages.put(4005, "参数错误，请稍后再试！");
        messages.put(4009, "参数错误，请稍后再试！");
        messages.put(4010, "参数错误，请稍后再试！");
        messages.put(4011, "参数错误，请稍后再试！");
        messages.put(4012, "参数错误，请稍后再试！");
        messages.put(4013, "参数错误，请稍后再试！");
        messages.put(4014, "参数错误，请稍后再试！");
        messages.put(4015, "参数错误，请稍后再试！");
        messages.put(4016, "参数错误，请稍后再试！");
        messages.put(4017, "参数错误，请稍后再试！");
        messages.put(4018, "参数错误，请稍后再试！");
        messages.put(4019, "参数错误，请稍后再试！");
        messages.put(4020, "参数错误，请稍后再试！");
        messages.put(4021, "参数错误，请稍后再试！");
        messages.put(4022, "参数错误，请稍后再试！");
        messages.put(4024, "参数错误，请稍后再试！");
        messages.put(4025, "参数错误，请稍后再试！");
        messages.put(4030, "参数错误，请稍后再试！");
        messages.put(4400, "参数错误，请稍后再试！");
        messages.put(4401, "参数错误，请稍后再试！");
        messages.put(4402, "参数错误，请稍后再试！");
        messages.put(4403, "参数错误，请稍后再试！");
        messages.put(4404, "参数错误，请稍后再试！");
        messages.put(4405, "参数错误，请稍后再试！");

        // Sign-in and registration codes; 5007 and 5009 share text, as do 5013 to 5015 and 5020 to
        // 5023, while the registered-email text covers 5000, 5001, 5003, 5018 and 5019.
        messages.put(5000, "邮箱已被注册！");
        messages.put(5001, "邮箱已被注册！");
        messages.put(5003, "邮箱已被注册！");
        messages.put(5007, "用户名或密码错误！");
        messages.put(5008, "帐号异常！");
        messages.put(5009, "用户名或密码错误！");
        messages.put(5010, "尝试次数过多，请稍后再试!");
        messages.put(5011, "验证码错误！");
        messages.put(5013, "您还没有输入密码！");
        messages.put(5014, "您还没有输入密码！");
        messages.put(5015, "您还没有输入密码！");
        messages.put(5016, "验证失败，请重新登录！");
        messages.put(5017, "邮箱需要验证！");
        messages.put(5018, "邮箱已被注册！");
        messages.put(5019, "邮箱已被注册！");
        messages.put(5020, "请填写有效邮箱地址！");
        messages.put(5021, "请填写有效邮箱地址！");
        messages.put(5022, "请填写有效邮箱地址！");
        messages.put(5023, "请填写有效邮箱地址！");
        messages.put(5024, "获取验证码失败 ！");
        messages.put(5025, "密码错误次数超限，请明天再试！");

        // Keys from 10000 upward form a separate set from the four-digit codes above; 10001, 10010
        // and 10011 are put after 10004 through 10009 but reuse texts from that run, for example
        // 10010 returns the same string as 10005.
        messages.put(10004, "此功能需要客户端配合");
        messages.put(10005, "网络不可用，请稍候重试");
        messages.put(10006, "帐号和密码不匹配");
        messages.put(10007, "请重新刷新一下");
        messages.put(10008, "请先加入安全云盘");
        messages.put(10009, "系统繁忙，请稍候重试");

        messages.put(10001, "帐号和密码不匹配");
        messages.put(10010, "网络不可用，请稍候重试");
        messages.put(10011, "网络不可用，请稍候重试");

        messages.put(10000, "这个可以有！");
        messages.put(10100, "这个群名字已经被使用过了");
        messages.put(10101, "加入群出错，请稍候重试");
        messages.put(10102, "您所查找的群不存在");
        messages.put(10103, "扩容出错，请稍候重试");

        messages.put(10118, "文件名无效");
        messages.put(10117, "系统繁忙，请稍候重试");
        messages.put(10116, "文件体积过大");
        messages.put(10115, "文件名过长");
        messages.put(10114, "文件名中不能包含特殊符号");
        messages.put(10113, "文件过多，系统出错");
        messages.put(10112, "文件过多，请分批转存");
        messages.put(10111, "上级文件夹不存在");
        messages.put(10110, "群空间不足");
        messages.put(10105, "上传文件出错，请稍候重试");
        messages.put(10106, "文件类型不同");
        messages.put(10107, "此文件夹不存在");
        messages.put(10109, "文件重名，请修改");
        messages.put(10108, "您所查找的群不存在");
        messages.put(10104, "此文件名不可用");
        messages.put(10119, "您所选中的不是文件");
        messages.put(10120, "转存文件路径出错");
        messages.put(10121, "转存文件信息出错");
        messages.put(10122, "您没有操作文件(夹)的权限");
        messages.put(10123, "系统繁忙，请稍候重试");
        messages.put(10124, "系统繁忙，请稍候重试");
        messages.put(10125, "系统繁忙，请稍候重试");
        messages.put(10126, "系统繁忙，请稍候重试");
        messages.put(10127, "系统繁忙，请稍候重试");
        messages.put(10128, "节点信息过多");
        messages.put(10129, "此文件不存在");
        messages.put(10130, "删除出错");
        messages.put(10131, "此文件不允许被转存");
        messages.put(10132, "系统繁忙，请稍候重试");
        messages.put(10133, "系统繁忙，请稍候重试");
        messages.put(10134, "该共享群不存在");
        messages.put(10135, "文件格式出错");
        messages.put(10136, "此文件不存在");
        messages.put(10137, "计数过大，系统出错");
        messages.put(10138, "文件数超过3000，请分批转存");
        messages.put(10139, "今日已签到，请明日再来");
        // These two texts embed their own code in parentheses so the user sees it; the 10147 text
        // put here does not survive initialization, because a later put in this block stores a
        // different string for that key.
        messages.put(10146, "不允许此名称(10146)");
        messages.put(10147, "暂不允许此文件上传(10147)");
        messages.put(10148, "文件夹已被管理员锁定，操作失败！");
        messages.put(10158, "该文件(夹)包含敏感信息，操作失败！");

        // 10202 and 10213 repeat the not-found text already used for 10102 and 10108; 10242 and
        // 10244 also share one text.
        messages.put(10200, "修改群介绍出错");
        messages.put(10201, "这个群已被创建");
        messages.put(10202, "您所查找的群不存在");
        messages.put(10203, "请设置成关闭状态");
        messages.put(10204, "本群正在维护中");
        messages.put(10205, "此群将被解散");
        messages.put(10206, "群成员已满");
        messages.put(10207, "群信息获取失败");
        messages.put(10208, "此群不允许加入新成员");
        messages.put(10209, "此群名字不可用");
        messages.put(10210, "你没有权限访问这个群");
        messages.put(10211, "群名字不符合规范");
        messages.put(10212, "群介绍不符合规范");
        messages.put(10213, "您所查找的群不存在");
        messages.put(10214, "您输入的邀请码不正确");
        messages.put(10215, "您加入的群数量已达上限");
        messages.put(10216, "你创建的群数量已达上限");
        messages.put(10217, "你没有操作此群的权限");
        messages.put(10218, "群更新出错");
        messages.put(10219, "搜索出错，请稍候重试");
        messages.put(10220, "邀请码不能为空");
        messages.put(10221, "该群ID出错");
        messages.put(10222, "群成员不能为空");
        messages.put(10223, "不可加入云磁盘组");
        messages.put(10224, "你已经加入过此群");
        messages.put(10225, "加群出错，请稍候重试");
        messages.put(10226, "管理员已达到上限");
        messages.put(10227, "不能把自己设为管理员");
        messages.put(10228, "这些都不是群成员");
        messages.put(10229, "添加管理员失败");
        messages.put(10230, "邀请码输入错误");
        messages.put(10231, "转移群出错，请稍候重试");
        messages.put(10232, "您不是此群的创建者");
        messages.put(10233, "传输间隔过短");
        messages.put(10234, "不能把自己踢出群");
        messages.put(10235, "不能离开自己创建的群");
        messages.put(10236, "退出共享群失败");
        messages.put(10237, "删除成员失败");
        messages.put(10238, "解散群失败");
        messages.put(10239, "您没有权限修改公告");
        messages.put(10240, "LOGO尺寸过大,请缩小一些");
        messages.put(10241, "公告内容最多50字，请修改");
        messages.put(10242, "对不起，出错了");
        messages.put(10243, "您输入的内容包含敏感词，请修改");
        messages.put(10244, "对不起，出错了");
        messages.put(10245, "筛选关键字出错");
        messages.put(10246, "请两小时后再重试");
        messages.put(10247, "群ID位数过长");
        messages.put(10248, "今天体验资格已发完，请明日再来");
        messages.put(10249, "活动还未开始");
        messages.put(10250, "活动已结束");
        messages.put(10251, "活动还未开始");
        messages.put(10252, "你目前没有建群权限");
        messages.put(10253, "今日建群次数超过限制，请明日再来");
        messages.put(10254, "注释名字过长，请缩减");
        messages.put(10255, "群搜索出错，请稍候重试");
        messages.put(10256, "群员即将满员");
        messages.put(10257, "群类型无效");
        messages.put(10258, "你被列入黑名单");

        messages.put(10300, "下载出错");
        messages.put(10301, "超过1000个文件，请分批下载");
        messages.put(10302, "网络出错");
        messages.put(10303, "请求出错，请稍候重试");
        messages.put(10304, "超过1G，请分批下载");
        // 10140 is put out of numeric order among the 103xx keys; HashMap lookup ignores insertion
        // order, so its placement changes nothing.
        messages.put(10140, "文件过多，请分批转存");
        // Replaces the earlier message for 10147
        messages.put(10147, "此文件不存在！");

        // Codes from here on are single entries rather than runs; 60000 and 60004 share text.
        messages.put(20005, "今日激活名额已用完，请明天再试！");
        messages.put(26036, "分享文件名含违禁词！");
        messages.put(31203, "文件保险箱还未开启");
        messages.put(60000, "今天的体验资格已用完，请明天再试");

        messages.put(60001, "接口调用出错");
        messages.put(60002, "接口调用出错");
        messages.put(60003, "帐号升级失败，请重试");
        messages.put(60004, "今天的体验资格已用完，请明天再试");
        // 110001 is the largest key, and 31307 and 83102 are placed after it out of order, which
        // lookup ignores.
        messages.put(110001, "暂不支持大于500K文本编辑");
        messages.put(31307, "多次输入密码错误，请用网页版输入验证码登录");
        messages.put(83102, "上传文件过大");
    }

    /**
     * Looks up the code through autoboxing to Integer and returns the stored text unchanged. Any
     * code without an entry, such as 4002 which falls in a gap of the 4000s run, gives null, so
     * callers must supply their own default before displaying it.
     */
    public static String getMessage(int code) {

        // HashMap.get is a hashed lookup whose cost does not grow with the number of entries; for
        // example getMessage(-5) returns the same string as getMessage(-2), since both keys were
        // put with identical text.
        return messages.get(code);
    }
}
