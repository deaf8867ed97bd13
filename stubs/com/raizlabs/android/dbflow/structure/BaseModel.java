// Stands in for DBFlow 2.x: a table model whose writes go through the ModelAdapter registered for its class.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * No model change notifications are sent here, unlike DBFlow's writes.
 */
@SuppressWarnings("unchecked")
public abstract class BaseModel implements Model {

    @Override
    public void save() {
        if (exists()) {
            update();
        } else {
            insert();
        }
    }

    @Override
    public void delete() {
        FlowManager.getModelAdapter(getClass()).delete(this);
    }

    @Override
    public void update() {
        FlowManager.getModelAdapter(getClass()).update(this);
    }

    @Override
    public void insert() {
        FlowManager.getModelAdapter(getClass()).insert(this);
    }

    @Override
    public boolean exists() {
        return FlowManager.getModelAdapter(getClass()).exists(this);
    }
}
