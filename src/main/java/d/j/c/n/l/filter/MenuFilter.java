/*
 * Defines the two steps of a menu filter: build a base ID list, then adjust any list.
 */
package d.j.c.n.l.filter;

import app.file.ui.NodeSource;

import java.util.List;

/**
 * 文件管理器菜单过滤器（过滤菜单或指定菜单项目）
 */
public interface MenuFilter {

    List<Integer> buildMenuIds(NodeSource source);

    List<Integer> filterMenuIds(List<Integer> ids, NodeSource source);
}
