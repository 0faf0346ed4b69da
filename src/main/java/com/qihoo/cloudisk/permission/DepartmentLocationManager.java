/*
 * Keeps the breadcrumb path of departments shown in a location bar, one node per department, and
 * copies the list into the bar after every change. Items are added with setDepartments or
 * pushDepartment, and the last node is the current department. Clicks on the bar arrive at
 * onNodeClick, which cuts the path back to the clicked node before passing the click to the outer
 * listener. navigateBack reuses the same click path.
 */
package com.qihoo.cloudisk.permission;

import com.qihoo.cloudisk.sdk.net.model.permission.EnterpriseStructureModel;
import com.qihoo.cloudisk.widget.location.LocationBarView;
import com.qihoo.cloudisk.widget.location.LocationNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织结构浏览位置管理
 */
public class DepartmentLocationManager implements LocationBarView.LocationBarClickListener {
    private LocationBarView.LocationBarClickListener listener;
    private final List<LocationNode> locationNodes = new ArrayList<>();
    private LocationBarView locationBar;

    public DepartmentLocationManager(LocationBarView locationBar, LocationBarView.LocationBarClickListener listener) {
        this.locationBar = locationBar;
        // The manager puts itself between the bar and the outer listener, so every click shortens
        // the path before the listener sees it.
        this.locationBar.setLocationBarClickListener(this);
        this.listener = listener;
    }

    /**
     * Keeps nodes up to and including the first one whose filePath equals the target's; if none
     * matches, every node is kept.
     */
    private void truncateTo(LocationNode node) {
        List<LocationNode> newList = new ArrayList<>();
        for (LocationNode item : locationNodes) {
            newList.add(item);
            if (item.filePath.equals(node.filePath)) {
                break;
            }
        }
        locationNodes.clear();
        locationNodes.addAll(newList);
        locationBar.setNodeList(locationNodes);
    }

    public boolean navigateBack() {
        int size = locationNodes.size();
        // With one node or none there is no parent to return to, so false lets the caller handle
        // back some other way.
        if (size <= 1) {
            return false;
        }
        // For example, with three nodes this clicks index 1 and the path drops to two nodes.
        LocationNode node = locationNodes.get(size - 2);
        onNodeClick(node);
        return true;
    }

    public void setDepartments(List<EnterpriseStructureModel.DepartmentItem> data) {
        // Replaces the whole path rather than appending to it.
        locationNodes.clear();
        for (EnterpriseStructureModel.DepartmentItem item : data) {
            addNode(item);
        }
        locationBar.setNodeList(locationNodes);
    }

    public void pushDepartment(EnterpriseStructureModel.DepartmentItem item) {
        addNode(item);
        locationBar.setNodeList(locationNodes);
    }

    public EnterpriseStructureModel.DepartmentItem getCurrentDepartment() {
        if (locationNodes.isEmpty()) {
            return null;
        }
        LocationNode currentNode = locationNodes.get(locationNodes.size() - 1);
        // Each node's data holds its DepartmentItem because addNode always passes the item as the
        // node's data.
        return (EnterpriseStructureModel.DepartmentItem) currentNode.data;
    }

    private void addNode(EnterpriseStructureModel.DepartmentItem item) {
        LocationNode locationNode = new LocationNode(item.getId(), item.getName(), item);
        locationNodes.add(locationNode);
    }

    @Override
    public void onNodeClick(LocationNode node) {
        truncateTo(node);
        if (listener != null) {
            listener.onNodeClick(node);
        }
    }

    @Override
    public boolean isNavigable() {
        return listener.isNavigable();
    }
}
