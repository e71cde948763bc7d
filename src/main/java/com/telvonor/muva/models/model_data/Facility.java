/*
 * Facility record with an id, a name and a sub-county id, persisted through Sugar ORM. save is
 * overridden to insert only when no stored row shares this facility_id, so a facility_id works as
 * a de-facto unique key.
 */
package com.telvonor.muva.models.model_data;

import com.orm.SugarRecord;
import com.telvonor.muva.utils.L;

import java.util.List;

public class Facility extends SugarRecord {

    private String facility_id;
    private String name;
    private String sub_county_id;
    private String updated_at;
    private String created_at;

    public String getFacility_id() {
        return facility_id;
    }

    public void setFacility_id(String facility_id) {
        this.facility_id = facility_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSub_county_id() {
        return sub_county_id;
    }

    public void setSub_county_id(String sub_county_id) {
        this.sub_county_id = sub_county_id;
    }

    /**
     * Exposes updated_at; created_at has no getter or setter here.
     */
    public String getUpdateAt() {
        return updated_at;
    }

    public boolean exists() {
        // Matches on facility_id alone; if facility_id is null, which row matches depends on how
        // the query treats a null argument.
        List<Facility> facilities = find(Facility.class, "facilityid = ?", facility_id);
        return !facilities.isEmpty();
    }

    @Override
    public long save() {
        // A facility already stored under the same facility_id is not written again, so changed
        // names or sub-county ids on it are not persisted by this call; only a log line is
        // emitted.
        if(!exists()) {
            super.save();
        }else {
            L.d("FACILITY:: Exists");
        }

        return 0;
    }

    @Override
    public String toString() {
        return "Facility{" +
                "facility_id='" + facility_id + '\'' +
                ", name='" + name + '\'' +
                ", sub_county_id='" + sub_county_id + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", created_at='" + created_at + '\'' +
                '}';
    }
}
