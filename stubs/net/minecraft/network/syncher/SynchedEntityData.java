// Stand-in for Minecraft's SynchedEntityData: an entity's synced fields, defined per class with increasing ids.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final SyncedDataHolder entity;
    private final Map<Integer, Object> items;
    private final Map<Integer, Object> defaults;
    private final Map<Integer, EntityDataAccessor<?>> accessors;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> items,
                              Map<Integer, EntityDataAccessor<?>> accessors) {
        this.entity = entity;
        this.items = items;
        this.defaults = Map.copyOf(items);
        this.accessors = accessors;
    }

    /** One synced value as the entity-data packet carries it. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    /** Ids continue from the nearest superclass that defined any, as in the game. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz,
            EntityDataSerializer<T> serializer) {
        int id = -1;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            if (LAST_ID.containsKey(c)) {
                id = LAST_ID.get(c);
                break;
            }
        }
        // Ids are not capped here, unlike the game, which throws an IllegalArgumentException once
        // an id would be greater than 254.
        LAST_ID.put(clazz, ++id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!items.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown synced data id " + accessor.id() + " for " + entity);
        }
        return (T) items.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            items.put(accessor.id(), value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** The values that differ from their defaults, as sent when a client starts tracking the entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<DataValue<?>> getNonDefaultValues() {
        // Gives an empty list when every value is at its default, whereas the game returns null in
        // that case.
        List<DataValue<?>> values = new ArrayList<>();
        items.forEach((id, value) -> {
            if (!Objects.equals(defaults.get(id), value)) {
                values.add(new DataValue(id, accessors.get(id).serializer(), value));
            }
        });
        return values;
    }

    /** A client takes the values the server sent; each one that changes is announced to the entity. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            // The value's serializer is never compared with the field's here, whereas the game
            // throws an IllegalStateException when they differ.
            if (!Objects.equals(items.get(value.id()), value.value())) {
                items.put(value.id(), value.value());
                entity.onSyncedDataUpdated(accessors.get(value.id()));
            }
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> items = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.putIfAbsent(accessor.id(), value) != null) {
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            }
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, items, accessors);
        }
    }
}
