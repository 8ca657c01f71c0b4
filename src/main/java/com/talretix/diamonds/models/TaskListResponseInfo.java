/*
 * Holds a task list reply: the totals as strings, and the entries under the JSON key List. Gson
 * builds each entry as a TaskListInfo using that class's own field bindings.
 */
package com.talretix.diamonds.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaskListResponseInfo {
    @SerializedName("Total_Task")
    public String TotalTask;
    @SerializedName("Total_Collected")
    public String TotalCollected;
    /**
     * Stays null rather than empty when the reply has no List key, so code that iterates it must
     * check for null first.
     */
    @SerializedName("List")
    public List<TaskListInfo> TaskList;

    public String getTotalTask() {
        return TotalTask;
    }

    public void setTotalTask(String totalTask) {
        TotalTask = totalTask;
    }

    public String getTotalCollected() {
        return TotalCollected;
    }

    public void setTotalCollected(String totalCollected) {
        TotalCollected = totalCollected;
    }

    public List<TaskListInfo> getTaskList() {
        return TaskList;
    }

    public void setTaskList(List<TaskListInfo> taskList) {
        TaskList = taskList;
    }
}
