/*
 * Mutable per-contact CRM settings: custom field map, duplicate-check and workflow flags,
 * industry, lead source and status, owner, type, unique id and organisation id. Accessors store
 * and return values as given, with no checks.
 */
package com.zoho.cardscanner.sync.api.models;

import java.util.HashMap;

public final class APIContactCRMService {

   /**
    * Values are typed Object, so each entry may hold any type and callers must cast on read. The
    * getter returns the stored map itself, so puts through it change this object; it is null until
    * set.
    */
   private HashMap<String, Object> custom_fields;

   /**
    * A String, not a boolean, so any text is accepted; the same holds for triggerWorkflow.
    */
   private String duplicateCheck;

   private String industry;

   private String leadSource;

   private String leadStatus;

   /**
    * Boxed Long, null until set; unboxing it before then throws NullPointerException.
    */
   private Long org_id;

   private String owner;

   private String triggerWorkflow;

   private String type;

   private String uniqueId;

   public final HashMap<String, Object> getCustom_fields() {
      return this.custom_fields;
   }

   public final String getDuplicateCheck() {
      return this.duplicateCheck;
   }

   public final String getIndustry() {
      return this.industry;
   }

   public final String getLeadSource() {
      return this.leadSource;
   }

   public final String getLeadStatus() {
      return this.leadStatus;
   }

   public final Long getOrg_id() {
      return this.org_id;
   }

   public final String getOwner() {
      return this.owner;
   }

   public final String getTriggerWorkflow() {
      return this.triggerWorkflow;
   }

   public final String getType() {
      return this.type;
   }

   public final String getUniqueId() {
      return this.uniqueId;
   }

   public final void setCustom_fields(HashMap<String, Object> custom_fields) {
      this.custom_fields = custom_fields;
   }

   public final void setDuplicateCheck(String duplicateCheck) {
      this.duplicateCheck = duplicateCheck;
   }

   public final void setIndustry(String industry) {
      this.industry = industry;
   }

   public final void setLeadSource(String leadSource) {
      this.leadSource = leadSource;
   }

   public final void setLeadStatus(String leadStatus) {
      this.leadStatus = leadStatus;
   }

   public final void setOrg_id(Long org_id) {
      this.org_id = org_id;
   }

   public final void setOwner(String owner) {
      this.owner = owner;
   }

   public final void setTriggerWorkflow(String triggerWorkflow) {
      this.triggerWorkflow = triggerWorkflow;
   }

   public final void setType(String type) {
      this.type = type;
   }

   public final void setUniqueId(String uniqueId) {
      this.uniqueId = uniqueId;
   }
}
