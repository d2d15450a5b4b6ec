package com.example.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * What a quest asks for: a kind plus one or more (target id, amount) requirements.
 * Location objectives (a structure, the Nether) carry their target with amount 1 and
 * are completed by a flag instead of a counter.
 */
public final class QuestObjective {

    public enum Type { RETRIEVE_ITEM, KILL_MOB, ATTACK_MOB, FIND_STRUCTURE, ENTER_NETHER }

    /** One counted part of an objective: an item, entity or structure id and how many. */
    public record Requirement(String targetId, int amount) {}

    public final Type type;
    public final List<Requirement> requirements;

    private QuestObjective(Type type, List<Requirement> requirements) {
        this.type = type;
        this.requirements = List.copyOf(requirements);
    }

    /** An objective of the given kind over several requirements (purple quests). */
    public static QuestObjective of(Type type, Requirement... requirements) {
        return new QuestObjective(type, List.of(requirements));
    }

    public static QuestObjective retrieveItem(String itemId, int amount) {
        return of(Type.RETRIEVE_ITEM, new Requirement(itemId, amount));
    }

    public static QuestObjective killMob(String entityId, int amount) {
        return of(Type.KILL_MOB, new Requirement(entityId, amount));
    }

    /** Hit the mob; it need not die. */
    public static QuestObjective attackMob(String entityId, int amount) {
        return of(Type.ATTACK_MOB, new Requirement(entityId, amount));
    }

    /** Stand inside a naturally generated structure with this id. */
    public static QuestObjective findNaturalStructure(String structureId) {
        return of(Type.FIND_STRUCTURE, new Requirement(structureId, 1));
    }

    public static QuestObjective enterNether() {
        return of(Type.ENTER_NETHER, new Requirement("minecraft:the_nether", 1));
    }

    /** True for objectives completed by reaching a place rather than by a count. */
    public boolean isLocation() {
        return type == Type.FIND_STRUCTURE || type == Type.ENTER_NETHER;
    }

    CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.name());
        ListTag list = new ListTag();
        for (Requirement req : requirements) {
            CompoundTag r = new CompoundTag();
            r.putString("id", req.targetId());
            r.putInt("amount", req.amount());
            list.add(r);
        }
        tag.put("requirements", list);
        return tag;
    }

    static QuestObjective fromNbt(CompoundTag tag) {
        Type type;
        try {
            type = Type.valueOf(tag.getString("type").orElse(""));
        } catch (IllegalArgumentException e) {
            type = Type.RETRIEVE_ITEM;
        }
        List<Requirement> reqs = new ArrayList<>();
        ListTag list = tag.getList("requirements").orElse(null);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.getCompound(i).ifPresent(r -> reqs.add(new Requirement(
                        r.getString("id").orElse(""), r.getInt("amount").orElse(1))));
            }
        }
        return new QuestObjective(type, reqs);
    }
}
