/*
 * Pairs a task's client-side id with the id the server assigned, next to the reply's code, status
 * and message.
 */
package com.zoho.cardscanner.sync.api.models;

/**
 * This class helps to map the response of API call from the server for create task.
 */
public final class APITasksResponse {
    /**
     * Boxed Integer, so getCode returns null when no code was set; unboxing it then throws a
     * NullPointerException.
     */
    private Integer code;
    private String message;
    private String status;
    /**
     * Independent of tasks_server_id; neither setter changes the other field, and each reads null
     * until set.
     */
    private String tasks_client_id;
    private String tasks_server_id;

    public final Integer getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getTasks_client_id() {
        return this.tasks_client_id;
    }

    public final String getTasks_server_id() {
        return this.tasks_server_id;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTasks_client_id(String tasks_client_id) {
        this.tasks_client_id = tasks_client_id;
    }

    public final void setTasks_server_id(String tasks_server_id) {
        this.tasks_server_id = tasks_server_id;
    }
}
