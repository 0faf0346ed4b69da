package app.update;

/**
 * 版本号比较
 * 比较规则：自动判断每段是几位数，以数字大小为版本大小，如3.1.5 > 3.0.12,3.1.3.5.1.1 > 3.1.3.5.0.1
 *
 */

public class VersionComparator {
	/**
	 * 比较版本大小，自然顺序，依次比较分块的整数，大的版本大
	 * 比如：3.0.10 > 3.0.2
	 * @param version1 版本信息A
	 * @param version2 版本信息B
	 * @return 1>2 为正数，1<2 为负数，1=2 为0；解析失败返回-1
	 */
    public static int compareVersions(String version1, String version2) {
    	try {
        String[] versionParts1 = version1.split("\\.");
        String[] versionParts2 = version2.split("\\.");

        for (int i = 0; i < versionParts1.length && i < versionParts2.length; i++) {
            Integer component1 = Integer.valueOf(versionParts1[i]),
                component2 = Integer.valueOf(versionParts2[i]);

            int result = component1.compareTo(component2);

            if (result != 0) {
                return result;
            }
        }
        return versionParts1.length - versionParts2.length;
    	} catch(Exception ex) {
    		
    		return -1;
    	}
    }
    
    /**
     * 是否为更新版本
     * @param version1 待比较版本
     * @param version2 现有版本
     * @return true version1较新， false version1不比version2新
     */
    public static boolean isNewerVersion(String version1, String version2) {
    	return compareVersions(version1, version2)>0;
    }
}
