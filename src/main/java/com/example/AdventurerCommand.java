/*
 * Registers the admin command tree under both /adventurer and /adv, and holds every handler those
 * commands call. Each branch requires operator status, parses its Brigadier arguments and loads
 * the target's PlayerData through PlayerDataManager.get. It then changes that data and pushes the
 * change back into the live game. That means re-running the stat, skill or level-bonus appliers,
 * clearing spell cooldowns or quest books, and sending sync packets to the client. Handlers that
 * change data generally write the fields first, then re-derive live attributes, then sync, so the
 * client sees the final state. Each handler reports to the command source and usually also
 * messages the affected player. It returns a positive count on success and 0 on failure.
 */
package com.example;

import com.example.mobs.MobScaler;
import com.example.network.ExtraSlotsHandler;
import com.example.network.HasIncreasedCapacityPacket;
import com.example.network.MasterySyncPacket;
import com.example.network.SyncPlayerDataPacket;
import com.example.quest.ActiveQuest;
import com.example.quest.PurpleQuestRegistry;
import com.example.quest.PurpleQuestTemplate;
import com.example.quest.QuestBookFactory;
import com.example.quest.QuestBookSync;
import com.example.quest.QuestFeedback;
import com.example.quest.QuestGiverMarkerManager;
import com.example.quest.QuestObjective;
import com.example.quest.QuestProgress;
import com.example.quest.QuestType;
import com.example.quest.RandomQuestGiverTracker;
import com.example.quest.StoryQuestRegistry;
import com.example.quest.VillageQuestGiverState;
import com.example.spells.ActiveToggleTracker;
import com.example.spells.PortalManipulationSpell;
import com.example.spells.Spell;
import com.example.spells.SpellCooldownTracker;
import com.example.spells.SpellRegistry;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Has no instance state: every member is static, and all persistent state lives in PlayerData,
 * QuestProgress and the trackers and registries it calls.
 */
public class AdventurerCommand {

    /**
     * Canonical lowercase stat keys. They serve as tab suggestions and as the exact-match
     * whitelist in isValidStat, and they are the case labels that setStat, setGiftCount,
     * getGiftCount and giftStatFor switch on. A stat added here must be added to all of those
     * switches too.
     */
    private static final String[] STATS = {"strength", "agility", "defence", "magic"};

    /**
     * Hooks into Fabric's command registration event, so the tree is (re)built whenever the server
     * registers commands rather than once at class load.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            LiteralArgumentBuilder<CommandSourceStack> root  = Commands.literal("adventurer");
            LiteralArgumentBuilder<CommandSourceStack> alias = Commands.literal("adv");

            // Builds the same subtree on two independent roots instead of redirecting one to the
            // other, so /adv accepts exactly the same arguments as /adventurer.
            buildTree(root);
            buildTree(alias);

            dispatcher.register(root);
            dispatcher.register(alias);
        });
    }

    /**
     * Only lowercases the tail and leaves the first character as given. An upper-case enum name
     * such as "LEGENDARY" becomes "Legendary", but a lowercase input keeps its lowercase first
     * letter. The empty check prevents charAt(0) throwing on "".
     */
    private static String capitalize(String s) {
        if (s.isEmpty()) return s;
        return s.charAt(0) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Used as the requires() predicate on every top-level branch, so failing it hides the branch
     * from suggestions as well as blocking execution. For a player source it asks the server's
     * player list whether the player's UUID and name pair is an operator.
     */
    private static boolean isOp(CommandSourceStack src) {
        if (src.getEntity() instanceof ServerPlayer sp) {
            return src.getServer().getPlayerList().isOp(new NameAndId(sp.getUUID(), sp.getName().getString()));
        }
        // A source with no player entity, such as the server console, is always allowed through.
        return true;
    }

    /**
     * Maps the free-text slot word used by roll, all, learnall and clear to a grimoire tier,
     * ignoring case. Anything unrecognised, including a typo like "tier9" or "foo", falls through
     * to tier 1 rather than failing, so a bad word silently acts on the Tier 1 slot.
     */
    private static int slotToTier(String slot) {
        return switch (slot.toLowerCase(Locale.ROOT)) {
            case "tier2" -> 2;
            case "tier3" -> 3;
            case "tier4" -> 4;
            case "tier5" -> 5;
            // The default also covers "tier1" itself, which is why there is no explicit case for
            // it.
            default      -> 1;
        };
    }

    /** Skills of a given grimoire tier, in declaration order - powers tier-scoped
     *  autocomplete for {@code /adventurer skill set}. */
    private static CompletableFuture<Suggestions> suggestSkillsForTier(SuggestionsBuilder builder, int grimTier) {
        // Iterates Skill.values(), so suggestions appear in enum declaration order and filter only
        // on the grimTier field; rarity and unlock state play no part.
        for (Skill s : Skill.values()) {
            if (s.grimTier == grimTier) builder.suggest(s.name());
        }
        return builder.buildFuture();
    }

    /**
     * Builds a per-tier subtree under {@code skill set <target>}: {@code <slot>
     * [a|b] <skill>}. For tier 1/3/5 no A/B segment is registered - the skill
     * name argument follows the slot directly. For tier 2/4 the {@code [a|b]}
     * literal is optional (omitting it targets slot A, slot 0). Cross-tier
     * mismatches are still rejected by setSkill's runtime validation.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSkillSetTierNode(String tierLiteral) {
        // tierLiteral is one of the five fixed "tierN" literals passed from buildTree, so this
        // mapping always yields the intended tier here.
        int grimTier = slotToTier(tierLiteral);
        // Only tiers 2 and 4 get the a/b literals; every other tier exposes just the bare skill
        // argument, so typing "b" there is treated as a skill name.
        boolean dualSlot = grimTier == 2 || grimTier == 4;

        // The bare form (no a/b) always targets slot index 0. The "target" argument is read from
        // the context because this node sits below the target argument in buildTree.
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal(tierLiteral)
            .then(Commands.argument("skill", StringArgumentType.word())
                .suggests((ctx, builder) -> suggestSkillsForTier(builder, grimTier))
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                    String skillName = StringArgumentType.getString(ctx, "skill");
                    return setSkill(ctx.getSource(), target, tierLiteral, 0, skillName);
                }));

        // These a/b branches are added beside the bare skill argument on the same node, so "tier2
        // a X" and "tier2 X" both reach setSkill with index 0.
        if (dualSlot) {
            node.then(Commands.literal("a")
                .then(Commands.argument("skill", StringArgumentType.word())
                    .suggests((ctx, builder) -> suggestSkillsForTier(builder, grimTier))
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        String skillName = StringArgumentType.getString(ctx, "skill");
                        return setSkill(ctx.getSource(), target, tierLiteral, 0, skillName);
                    })));
            // Only the "b" literal passes slotIndex 1; setSkill still checks that the player has
            // the B slot unlocked.
            node.then(Commands.literal("b")
                .then(Commands.argument("skill", StringArgumentType.word())
                    .suggests((ctx, builder) -> suggestSkillsForTier(builder, grimTier))
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        String skillName = StringArgumentType.getString(ctx, "skill");
                        return setSkill(ctx.getSource(), target, tierLiteral, 1, skillName);
                    })));
        }

        return node;
    }

    /** Vanilla player base values for the attributes a full character reset restores. */
    private static final Map<Holder<Attribute>, Double> PLAYER_DEFAULT_BASE_VALUES = Map.ofEntries(
        Map.entry(Attributes.ATTACK_DAMAGE,              1.0D),
        Map.entry(Attributes.ARMOR_TOUGHNESS,            0.0D),
        Map.entry(Attributes.MOVEMENT_SPEED,             (double) 0.1F),
        Map.entry(Attributes.ATTACK_SPEED,               4.0D),
        Map.entry(Attributes.KNOCKBACK_RESISTANCE,       0.0D),
        Map.entry(Attributes.WATER_MOVEMENT_EFFICIENCY,  0.0D),
        Map.entry(Attributes.MINING_EFFICIENCY,          0.0D),
        Map.entry(Attributes.SAFE_FALL_DISTANCE,         3.0D),
        Map.entry(Attributes.STEP_HEIGHT,                0.6D)
    );

    /**
     * Raw-typed array because Java cannot create a generic array of Holder<Attribute>. Every
     * holder listed here must also have an entry in PLAYER_DEFAULT_BASE_VALUES: the lookup below
     * unboxes the result, and a missing key would throw a NullPointerException.
     */
    private static final Holder<Attribute>[] RESETTABLE_BASE_ATTRIBUTES = new Holder[]{
        Attributes.ATTACK_DAMAGE,
        Attributes.ARMOR_TOUGHNESS,
        Attributes.MOVEMENT_SPEED,
        Attributes.ATTACK_SPEED,
        Attributes.KNOCKBACK_RESISTANCE,
        Attributes.WATER_MOVEMENT_EFFICIENCY,
        Attributes.MINING_EFFICIENCY,
        Attributes.SAFE_FALL_DISTANCE,
        Attributes.STEP_HEIGHT,
    };

    /**
     * Restores each resettable attribute's base value to its exact vanilla
     * player default - not 0, since several of them have non-zero vanilla
     * bases (e.g. safe fall distance is 3, step height is 0.6).
     */
    private static void resetVanillaAttributeBases(ServerPlayer target) {
        // Iterates the array rather than the map so the reset order is fixed and explicit.
        for (Holder<Attribute> attributeHolder : RESETTABLE_BASE_ATTRIBUTES) {
            AttributeInstance instance = target.getAttribute(attributeHolder);
            // Skips attributes the player entity doesn't carry instead of failing the whole reset.
            if (instance == null) continue;
            // Unboxes the map value directly, which is where a holder absent from the map would
            // throw.
            double defaultValue = PLAYER_DEFAULT_BASE_VALUES.get(attributeHolder);
            // Exact double comparison. The movement-speed default is the float 0.1F widened to
            // double (about 0.10000000149), not 0.1D, so it matches a base value stored from that
            // float. The guard avoids calling setBaseValue when the value is already correct.
            if (instance.getBaseValue() != defaultValue) {
                instance.setBaseValue(defaultValue);
            }
        }
    }

    /**
     * Attaches all branches to the given root. It is called once per alias, so each Brigadier node
     * here is created twice and the two trees share no node objects.
     */
    private static void buildTree(LiteralArgumentBuilder<CommandSourceStack> root) {

        // /adventurer info [target]
        root.then(Commands.literal("info")
            .requires(AdventurerCommand::isOp)
            .executes(ctx -> {
                // The no-argument form shows the caller's own stats, so it needs a player source.
                // Console callers get the failure below and must name a target.
                if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                    return sendInfo(ctx.getSource(), sp, sp);
                }
                ctx.getSource().sendFailure(Component.literal("Only players can use this."));
                return 0;
            })
            .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                    // When the source isn't a player (console), the info message is delivered to
                    // the target player instead, since sendInfo writes to the viewer and not to
                    // the source.
                    ServerPlayer viewer = (ctx.getSource().getEntity() instanceof ServerPlayer sp) ? sp : target;
                    return sendInfo(ctx.getSource(), target, viewer);
                })
            )
        );

        // /adventurer give grimoire <target> <tier>
        // /adventurer give brooch <target> [rarity]
        root.then(Commands.literal("give")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("grimoire")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("tier", IntegerArgumentType.integer(1, 5))
                        .executes(ctx -> {
                            // The integer argument already restricts tier to 1–5 during parsing,
                            // so out-of-range values never reach giveGrimoire from this command.
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            int tier = IntegerArgumentType.getInteger(ctx, "tier");
                            return giveGrimoire(ctx.getSource(), target, tier);
                        })
                    )
                )
            )
            .then(Commands.literal("brooch")
                .then(Commands.argument("target", EntityArgument.player())
                    // No rarity arg - rolls a random rarity just like a natural drop.
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        // Null rarity tells giveBrooch to use the unforced weighted roll.
                        return giveBrooch(ctx.getSource(), target, null);
                    })
                    // Optional rarity, tab-completed from BroochRarity's serialized
                    // names and matched case-insensitively.
                    .then(Commands.argument("rarity", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggests the serialized names, which are the same strings giveBrooch
                            // compares against (ignoring case).
                            for (BroochRarity r : BroochRarity.values()) {
                                builder.suggest(r.getSerializedName());
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            String rarityName = StringArgumentType.getString(ctx, "rarity");
                            return giveBrooch(ctx.getSource(), target, rarityName);
                        })
                    )
                )
            )
        );

        // /adventurer mana replenish <target>
        root.then(Commands.literal("mana")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("replenish")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        // Only refills the current mana value; max mana and regen are untouched.
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        return replenishMana(ctx.getSource(), target);
                    })
                )
            )
        );

        // /adventurer skill set <target> tier1|2|3|4|5 <skillname>  (per-tier subtree - see buildSkillSetTierNode)
        // /adventurer skill roll <target> tier1|2|3|4|5
        // /adventurer skill all  <target> tier1|2|3|4|5
        // /adventurer skill learnall <target> tier1|2|3|4|5
        // /adventurer skill clear <target> tier1|2|3|4|5
        root.then(Commands.literal("skill")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("set")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(buildSkillSetTierNode("tier1"))
                        .then(buildSkillSetTierNode("tier2"))
                        .then(buildSkillSetTierNode("tier3"))
                        .then(buildSkillSetTierNode("tier4"))
                        .then(buildSkillSetTierNode("tier5"))
                    )
                )
            .then(Commands.literal("roll")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("slot", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Suggestions are only hints: the argument is a free word, and
                                // slotToTier maps anything unrecognised to tier 1.
                                builder.suggest("tier1"); builder.suggest("tier2");
                                builder.suggest("tier3"); builder.suggest("tier4"); builder.suggest("tier5");
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String slot = StringArgumentType.getString(ctx, "slot");
                                // Roll without a/b targets slot index 0, the same as an explicit
                                // "a".
                                return rollSkill(ctx.getSource(), target, slot, 0);
                            })
                            // "a" is optional - tier1/3/5 have no second slot, so only
                            // an explicit "b" is rejected on those tiers.
                            .then(Commands.literal("a")
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                    String slot = StringArgumentType.getString(ctx, "slot");
                                    return rollSkill(ctx.getSource(), target, slot, 0);
                                })
                            )
                            .then(Commands.literal("b")
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                    String slot = StringArgumentType.getString(ctx, "slot");
                                    // rollSkill rejects index 1 for tiers other than 2 and 4 and
                                    // checks that the B slot is unlocked.
                                    return rollSkill(ctx.getSource(), target, slot, 1);
                                })
                            )
                        )
                    )
                )
            .then(Commands.literal("all")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("slot", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                builder.suggest("tier1"); builder.suggest("tier2");
                                builder.suggest("tier3"); builder.suggest("tier4"); builder.suggest("tier5");
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String slot = StringArgumentType.getString(ctx, "slot");
                                // Sends the tier's full skill catalogue to the target, not just
                                // what the target has unlocked.
                                return listAllSkills(ctx.getSource(), target, slot);
                            })
                        )
                    )
                )
            .then(Commands.literal("learnall")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("slot", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                builder.suggest("tier1"); builder.suggest("tier2");
                                builder.suggest("tier3"); builder.suggest("tier4"); builder.suggest("tier5");
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String slot = StringArgumentType.getString(ctx, "slot");
                                // Unlocks the whole tier and may auto-equip a random skill of it
                                // into slot A; see learnAllSkills.
                                return learnAllSkills(ctx.getSource(), target, slot);
                            })
                        )
                    )
                )
            .then(Commands.literal("clear")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("slot", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                builder.suggest("tier1"); builder.suggest("tier2");
                                builder.suggest("tier3"); builder.suggest("tier4"); builder.suggest("tier5");
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String slot = StringArgumentType.getString(ctx, "slot");
                                // Clear without a/b empties slot index 0.
                                return clearSkill(ctx.getSource(), target, slot, 0);
                            })
                            // Omitting a/b clears slot A.
                            .then(Commands.literal("a")
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                    String slot = StringArgumentType.getString(ctx, "slot");
                                    return clearSkill(ctx.getSource(), target, slot, 0);
                                })
                            )
                            .then(Commands.literal("b")
                                .executes(ctx -> {
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                    String slot = StringArgumentType.getString(ctx, "slot");
                                    return clearSkill(ctx.getSource(), target, slot, 1);
                                })
                            )
                        )
                    )
                )
        );

        // /adventurer mastery info <target>
        // /adventurer mastery set <target> <weapon_type> <level>
        // /adventurer mastery add <target> <weapon_type> <amount>
        // /adventurer mastery reset <target> [weapon_type]
        root.then(Commands.literal("mastery")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("set")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggests enum constant names; parseMasteryType uppercases its input
                            // before valueOf, so lowercase input also works.
                            for (WeaponMasteryType t : WeaponMasteryType.values()) builder.suggest(t.name());
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("level", IntegerArgumentType.integer(0, WeaponMasteryType.MAX_LEVEL))
                            .executes(ctx -> {
                                // The level argument is bounded to 0..MAX_LEVEL at parse time, so
                                // setMasteryLevel never receives a level outside that range from
                                // here.
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String typeName = StringArgumentType.getString(ctx, "type");
                                int level = IntegerArgumentType.getInteger(ctx, "level");
                                return setMasteryLevel(ctx.getSource(), target, typeName, level);
                            })
                        )
                    )
                )
            )
            .then(Commands.literal("add")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (WeaponMasteryType t : WeaponMasteryType.values()) builder.suggest(t.name());
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String typeName = StringArgumentType.getString(ctx, "type");
                                int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                return addMasteryXp(ctx.getSource(), target, typeName, amount);
                            })
                        )
                    )
                )
            )
            .then(Commands.literal("reset")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        // A null type name makes resetMastery wipe every mastery type at once.
                        return resetMastery(ctx.getSource(), target, null);
                    })
                    .then(Commands.argument("type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (WeaponMasteryType t : WeaponMasteryType.values()) builder.suggest(t.name());
                            return builder.buildFuture();
                        })
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            String typeName = StringArgumentType.getString(ctx, "type");
                            return resetMastery(ctx.getSource(), target, typeName);
                        })
                    )
                )
            )
            .then(Commands.literal("info")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        // As with info, a console caller has the mastery report delivered to the
                        // target player.
                        ServerPlayer viewer = (ctx.getSource().getEntity() instanceof ServerPlayer sp) ? sp : target;
                        return sendMasteryInfo(ctx.getSource(), target, viewer);
                    })
                )
            )
        );

        // /adventurer set level|xp <target> <value>
        // /adventurer set stat|gift <target> <stat> <value>
        root.then(Commands.literal("set")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("level")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("value", IntegerArgumentType.integer(0, PlayerData.MAX_LEVEL))
                        .executes(ctx -> {
                            // Directly overwrites level and zeroes level XP, without going through
                            // LevelEventHandler's level-up path.
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            int value = IntegerArgumentType.getInteger(ctx, "value");
                            PlayerData data = PlayerDataManager.get(target);
                            int oldLevel = data.level;
                            data.level   = value;
                            data.levelXp = 0;
                            // Grants one gift point per level gained. For example, going from 3 to
                            // 5 runs for i = 3 and 4 and grants 2 points. Lowering the level runs
                            // zero times, and gift points already granted are neither removed nor
                            // refunded.
                            for (int i = oldLevel; i < value; i++) {
                                data.grantGiftPoint();
                            }
                            // Level bonuses are re-derived for the new level before stats are
                            // reapplied, and the client sync comes last so it carries the final
                            // values.
                            LevelBonusApplier.applyBonuses(target, data.level);
                            reapplyStats(target, data);
                            syncPlayerData(target, data);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "Set " + target.getName().getString() + "'s level to " + value), true);
                            target.sendSystemMessage(Component.literal(
                                "§6Your Adventurer Level was set to §l" + value + "§r§6 by an admin."));
                            // Returning the level makes the command's result 0 when the level was
                            // set to 0, which Brigadier treats as no success.
                            return value;
                        })
                    )
                )
            )
            .then(Commands.literal("xp")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("value", IntegerArgumentType.integer(0))
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            int value = IntegerArgumentType.getInteger(ctx, "value");
                            PlayerData data = PlayerDataManager.get(target);
                            // Replaces the XP pool outright; checkLevelUp then applies whatever
                            // level-ups this new total reaches.
                            data.levelXp = value;
                            LevelEventHandler.checkLevelUp(ctx.getSource().getServer(), target, data);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "Set " + target.getName().getString() + "'s level XP to " + value), true);
                            return value;
                        })
                    )
                )
            )
            .then(Commands.literal("stat")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("stat", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String s : STATS) builder.suggest(s);
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 65000))
                            .executes(ctx -> {
                                // Stat value range is 0–65000 at parse time, then further clamped
                                // to the per-stat cap below.
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String stat = StringArgumentType.getString(ctx, "stat");
                                int value   = IntegerArgumentType.getInteger(ctx, "value");
                                // The stat word is free text, so it must be validated before the
                                // switch helpers, which silently ignore unknown names.
                                if (!isValidStat(stat)) {
                                    ctx.getSource().sendFailure(Component.literal(
                                        "Unknown stat: " + stat + ". Use: strength, agility, defence, magic"));
                                    return 0;
                                }
                                PlayerData data = PlayerDataManager.get(target);
                                // Clamp to the stat's cap for the gifts it currently has applied.
                                PlayerData.GiftStat giftStat = giftStatFor(stat);
                                // The cap depends on how many gifts the stat currently has. For
                                // example, with a cap of 500 a request of 800 stores 500 and the
                                // feedback reports both numbers.
                                int cap = data.getStatCap(giftStat);
                                int clamped = Math.min(value, cap);
                                // Writes the stat XP field directly; reapplyStats then converts it
                                // to a tier and applies the attributes.
                                setStat(data, stat, clamped);
                                reapplyStats(target, data);
                                if (clamped != value) {
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                        "Set " + target.getName().getString() + "'s " + stat + " to " + clamped
                                        + " §7(requested " + value + ", but this stat's cap is " + cap
                                        + " with " + data.getGifts(giftStat) + " gift(s) applied)"), true);
                                } else {
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                        "Set " + target.getName().getString() + "'s " + stat + " to " + clamped), true);
                                }
                                // Returns the stored (clamped) value, not the requested one.
                                return clamped;
                            })
                        )
                    )
                )
            )
            .then(Commands.literal("gift")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("stat", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String s : STATS) builder.suggest(s);
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, PlayerData.MAX_GIFTS_PER_STAT))
                            .executes(ctx -> {
                                // The gift count is bounded to 0..MAX_GIFTS_PER_STAT at parse
                                // time.
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String stat = StringArgumentType.getString(ctx, "stat");
                                int value   = IntegerArgumentType.getInteger(ctx, "value");
                                if (!isValidStat(stat)) {
                                    ctx.getSource().sendFailure(Component.literal(
                                        "Unknown stat: " + stat + ". Use: strength, agility, defence, magic"));
                                    return 0;
                                }
                                PlayerData data = PlayerDataManager.get(target);
                                // Overwrites the applied gift count directly; unspent giftPoints
                                // are not adjusted to compensate.
                                setGiftCount(data, stat, value);
                                // Reapplying is needed because the gift count can change the
                                // stat's cap and effects.
                                reapplyStats(target, data);
                                syncPlayerData(target, data);
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Set " + target.getName().getString() + "'s " + stat
                                    + " gifts to " + value), true);
                                return value;
                            })
                        )
                    )
                )
            )
        );

        // /adventurer add level|xp|gift <target> <amount>
        // /adventurer add stat <target> <stat> <amount>
        root.then(Commands.literal("add")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("level")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            // Amount is at least 1 at parse time, but the resulting level is
                            // capped at MAX_LEVEL.
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                            PlayerData data = PlayerDataManager.get(target);
                            int oldLevel = data.level;
                            // Capping happens before the gift loop, so points are granted only for
                            // levels actually gained. For example, with MAX_LEVEL M, level M−2
                            // plus 5 stops at M and grants 2 points.
                            int newLevel = Math.min(data.level + amount, PlayerData.MAX_LEVEL);
                            data.level = newLevel;
                            for (int i = oldLevel; i < newLevel; i++) {
                                data.grantGiftPoint();
                            }
                            // Unlike set level, levelXp is left as it was.
                            LevelBonusApplier.applyBonuses(target, newLevel);
                            reapplyStats(target, data);
                            syncPlayerData(target, data);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "Added " + amount + " level(s) to " + target.getName().getString()
                                + " (now " + newLevel + ")"), true);
                            target.sendSystemMessage(Component.literal(
                                "§6An admin added §l" + amount + "§r§6 level(s). You are now level §l"
                                + newLevel + "§r§6."));
                            // Returns the new level, which may be lower than oldLevel + amount
                            // when capped.
                            return newLevel;
                        })
                    )
                )
            )
            .then(Commands.literal("xp")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                            PlayerData data = PlayerDataManager.get(target);
                            // XP is added through LevelEventHandler.addLevelXp, then checkLevelUp
                            // processes any level thresholds the new total crosses.
                            LevelEventHandler.addLevelXp(target, data, amount);
                            LevelEventHandler.checkLevelUp(ctx.getSource().getServer(), target, data);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "Added " + amount + " level XP to " + target.getName().getString()), true);
                            return amount;
                        })
                    )
                )
            )
            .then(Commands.literal("stat")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("stat", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String s : STATS) builder.suggest(s);
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                                String stat = StringArgumentType.getString(ctx, "stat");
                                int amount  = IntegerArgumentType.getInteger(ctx, "amount");
                                if (!isValidStat(stat)) {
                                    ctx.getSource().sendFailure(Component.literal(
                                        "Unknown stat: " + stat + ". Use: strength, agility, defence, magic"));
                                    return 0;
                                }
                                PlayerData data = PlayerDataManager.get(target);
                                // Routes through LevelEventHandler.addStatXp with the validated
                                // stat key, then stats are reapplied so any tier change takes
                                // effect immediately.
                                LevelEventHandler.addStatXp(data, stat, amount);
                                reapplyStats(target, data);
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Added " + amount + " " + stat + " XP to " + target.getName().getString()), true);
                                return amount;
                            })
                        )
                    )
                )
            )
            .then(Commands.literal("gift")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                            PlayerData data = PlayerDataManager.get(target);
                            // Adds unspent points directly without applying them to any stat; the
                            // player spends them in the Codex.
                            data.giftPoints += amount;
                            syncPlayerData(target, data);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "Added " + amount + " gift point(s) to " + target.getName().getString()
                                + " (now " + data.giftPoints + " unspent)"), true);
                            target.sendSystemMessage(Component.literal(
                                "§6An admin granted you §l" + amount + "§r§6 Level-up Gift point(s)! "
                                + "Open your Codex to spend " + (amount == 1 ? "it" : "them") + "."));
                            // Returns the new unspent total, not the amount added.
                            return data.giftPoints;
                        })
                    )
                )
            )
        );

        // /adventurer xprate <0.5x|1x|2x|3x|5x|10x>
        root.then(Commands.literal("xprate")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("0.5x").executes(ctx -> setXpRate(ctx.getSource(), 0.5)))
            .then(Commands.literal("1x").executes(ctx -> setXpRate(ctx.getSource(), 1.0)))
            .then(Commands.literal("2x").executes(ctx -> setXpRate(ctx.getSource(), 2.0)))
            .then(Commands.literal("3x").executes(ctx -> setXpRate(ctx.getSource(), 3.0)))
            .then(Commands.literal("5x").executes(ctx -> setXpRate(ctx.getSource(), 5.0)))
            .then(Commands.literal("10x").executes(ctx -> setXpRate(ctx.getSource(), 10.0)))
        );

        // /adventurer reset <target>
        // Returns every stat, gift point, bonus, skill/spell, mana, and mastery
        // trace of a character to a brand-new-player baseline.
        root.then(Commands.literal("reset")
            .requires(AdventurerCommand::isOp)
            .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> {
                    // The reset first rewrites every PlayerData field below, and only then
                    // re-derives live state from the zeroed data, so the appliers see the baseline
                    // values.
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                    PlayerData data = PlayerDataManager.get(target);

                    // Core progression
                    data.level            = 0;
                    // Level is set to 0 first; all XP pools, unspent gift points and per-stat
                    // applied gifts are zeroed alongside it.
                    data.levelXp          = 0;
                    data.strengthXp       = 0;
                    data.agilityXp        = 0;
                    data.defenceXp        = 0;
                    data.magicXp          = 0;
                    data.giftPoints       = 0;
                    data.strengthGifts    = 0;
                    data.agilityGifts     = 0;
                    data.defenceGifts     = 0;
                    data.magicGifts       = 0;

                    // Mana - fresh-character values and bonus flags set directly.
                    data.mana             = 50;
                    // Mana and max mana start at 50 with a regen interval of 105. The bonus-amount
                    // fields and flags are zeroed so the stored bonuses are no longer counted as
                    // applied.
                    data.maxMana          = 50;
                    data.manaRegenInterval = 105;
                    data.appliedManaBonusAmount         = 0;
                    data.appliedAdvancedManaBonusAmount = 0;
                    data.manaControlBonusApplied         = false;
                    data.AdvancedManaControlBonusApplied = false;
                    // Crystarite and brooch mana bonuses
                    data.appliedCrystariteManaBonusAmount  = 0;
                    // Crystarite and brooch mana and regen bonuses are zeroed the same way, so no
                    // equipment bonus is recorded as already applied after the reset.
                    data.appliedCrystariteManaRegenBonus   = 0;
                    data.appliedBroochManaBonusAmount      = 0;
                    data.appliedBroochManaRegenBonus       = 0;

                    // Skills/spells
                    data.skillTier1   = null;
                    // Every equipped slot, including the B slots of tiers 2 and 4, is nulled. The
                    // unlocked sets and seenSkills are emptied so the character knows no skills at
                    // all.
                    data.skillTier2   = null;
                    data.skillTier3   = null;
                    data.skillTier4   = null;
                    data.skillTier5   = null;
                    data.skillTier2B  = null;
                    data.skillTier4B  = null;
                    data.seenSkills.clear();
                    data.unlockedTier1.clear();
                    data.unlockedTier2.clear();
                    data.unlockedTier3.clear();
                    data.unlockedTier4.clear();
                    data.unlockedTier5.clear();
                    // Cooldown ticks for both spell slots and their B variants, and the switch
                    // timestamps, are zeroed so no leftover cooldown or switch lockout carries
                    // into the fresh character.
                    data.spellCooldownTicks     = 0;
                    data.secondSpellCooldownTicks = 0;
                    data.spellCooldownTicksB     = 0;
                    data.secondSpellCooldownTicksB = 0;
                    data.lastSkillSwitchTime  = 0L;
                    data.lastSpellSwitchTime  = 0L;
                    data.lastSwitchTimeBySlot.clear();

                    // Weapon mastery
                    data.weaponMasteryXp.clear();

                    // Undo live state on the player, then re-derive and resync it
                    // from the reset data.
                    ActiveToggleTracker.forceOff(target);
                    // Switches off any active toggle spells on the live player, then re-applies
                    // level bonuses for level 0 and strips every skill effect SkillApplier had
                    // added.
                    LevelBonusApplier.applyBonuses(target, 0);
                    // Extra-slot sync and a false Increased Capacity packet follow, so the client
                    // hides the extra inventory slots now that no Tier 1 skill is equipped.
                    SkillApplier.removeAll(target);
                    ExtraSlotsHandler.sendSync(target);
                    ServerPlayNetworking.send(target, new HasIncreasedCapacityPacket(false));
                    MasterySyncPacket.sendTo(target, data);
                    // reapplyStats recomputes stat tiers from the now-zero XP. It also runs the
                    // advancement backfill for the reset data.
                    reapplyStats(target, data);
                    // Runs after reapplyStats, so the listed attributes end with exactly the
                    // vanilla base values whatever the stat appliers wrote.
                    resetVanillaAttributeBases(target);
                    syncPlayerData(target, data);

                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "Reset all Adventurer data for " + target.getName().getString()), true);
                    target.sendSystemMessage(Component.literal("§cYour Adventurer progress was reset by an admin."));
                    // Returns 1 regardless of how much state actually changed.
                    return 1;
                })
            )
        );

        // /adventurer refund gift <target> [stat] [amount]
        // Returns applied gifts back to unspent gift points without touching
        // strengthXp/agilityXp/etc.
        root.then(Commands.literal("refund")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("gift")
                .then(Commands.argument("target", EntityArgument.player())
                    // No stat given: refunds every stat's gifts at once.
                    .executes(ctx -> refundAllGifts(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))
                    .then(Commands.argument("stat", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String s : STATS) builder.suggest(s);
                            return builder.buildFuture();
                        })
                        // Stat given, no amount: refunds that stat's gifts in full.
                        .executes(ctx -> refundStatGifts(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"),
                            StringArgumentType.getString(ctx, "stat"), Integer.MAX_VALUE))
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> refundStatGifts(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"),
                                StringArgumentType.getString(ctx, "stat"), IntegerArgumentType.getInteger(ctx, "amount")))
                        )
                    )
                )
            )
        );

        // /adventurer quest ...
        // Inspect and manage story/random quest state.
        root.then(Commands.literal("quest")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("info")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        // Console callers get the quest report on the target's own chat.
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        ServerPlayer viewer = (ctx.getSource().getEntity() instanceof ServerPlayer sp) ? sp : target;
                        return sendQuestInfo(ctx.getSource(), target, viewer);
                    })
                )
            )
            .then(Commands.literal("reset")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> {
                        // Resets the story and random quest state plus the purple completion
                        // history; see resetQuestProgress for what is kept.
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
                        return resetQuestProgress(ctx.getSource(), target);
                    })
                )
            )
            .then(Commands.literal("story")
                .then(Commands.literal("complete")
                    .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> completeStoryObjective(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))
                    )
                )
                .then(Commands.literal("setstage")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("stage", IntegerArgumentType.integer(0, StoryQuestRegistry.maxStage()))
                            .executes(ctx -> setStoryStage(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "target"),
                                IntegerArgumentType.getInteger(ctx, "stage")))
                        )
                    )
                )
            )
            .then(Commands.literal("random")
                .then(Commands.literal("clear")
                    .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> clearAllRandomQuests(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))
                        .then(Commands.argument("giver", EntityArgument.entity())
                            .executes(ctx -> clearOneRandomQuest(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "target"),
                                EntityArgument.getEntity(ctx, "giver")))
                        )
                    )
                )
                .then(Commands.literal("setcount")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("count", IntegerArgumentType.integer(0))
                            .executes(ctx -> setRandomQuestCount(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "target"),
                                IntegerArgumentType.getInteger(ctx, "count")))
                        )
                    )
                )
            )
            .then(Commands.literal("give")
                .then(Commands.literal("book")
                    .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> giveQuestBooks(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))
                    )
                )
            )
            .then(Commands.literal("purple")
                .then(Commands.literal("complete")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("templateId", StringArgumentType.word())
                            .suggests(AdventurerCommand::suggestPurpleTemplates)
                            .executes(ctx -> setPurpleCompleted(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "target"),
                                StringArgumentType.getString(ctx, "templateId"), true))
                        )
                    )
                )
                .then(Commands.literal("uncomplete")
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.argument("templateId", StringArgumentType.word())
                            .suggests(AdventurerCommand::suggestPurpleTemplates)
                            .executes(ctx -> setPurpleCompleted(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "target"),
                                StringArgumentType.getString(ctx, "templateId"), false))
                        )
                    )
                )
                .then(Commands.literal("templates")
                    .executes(ctx -> listPurpleTemplates(ctx.getSource()))
                )
            )
            // Test helper: spawns nitwit villagers near the command source,
            // optionally registered as quest givers.
            .then(Commands.literal("spawn")
                .then(Commands.literal("nitwit")
                    .executes(ctx -> spawnNitwits(ctx.getSource(), 1, SpawnGiverType.NONE))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, 20))
                        .executes(ctx -> spawnNitwits(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"), SpawnGiverType.NONE))
                    )
                )
                .then(Commands.literal("purplegiver")
                    .executes(ctx -> spawnNitwits(ctx.getSource(), 1, SpawnGiverType.PURPLE))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, 20))
                        .executes(ctx -> spawnNitwits(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"), SpawnGiverType.PURPLE))
                    )
                )
                .then(Commands.literal("randomgiver")
                    .executes(ctx -> spawnNitwits(ctx.getSource(), 1, SpawnGiverType.RANDOM))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, 20))
                        .executes(ctx -> spawnNitwits(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"), SpawnGiverType.RANDOM))
                    )
                )
                .then(Commands.literal("storygiver")
                    .executes(ctx -> spawnNitwits(ctx.getSource(), 1, SpawnGiverType.STORY))
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, 20))
                        .executes(ctx -> spawnNitwits(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"), SpawnGiverType.STORY))
                    )
                )
            )
        );

        // /adventurer trigger ...
        // Starts a specific event immediately, bypassing its normal trigger
        // conditions.
        root.then(Commands.literal("trigger")
            .requires(AdventurerCommand::isOp)
            .then(Commands.literal("horde")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> triggerMinotaurHorde(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))
                )
            )
            .then(Commands.literal("zombiearmy")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> triggerZombieArmy(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))
                )
            )
            .then(Commands.literal("endermanarmy")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> triggerEndermanArmy(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))
                )
            )
            .then(Commands.literal("general")
                .then(Commands.argument("target", EntityArgument.player())
                    .then(Commands.argument("mob", EntityArgument.entity())
                        .executes(ctx -> triggerGeneral(ctx.getSource(),
                            EntityArgument.getPlayer(ctx, "target"),
                            EntityArgument.getEntity(ctx, "mob")))
                    )
                )
            )
        );
    }

    /**
     * Selects what, if anything, each spawned nitwit is registered as. PURPLE and RANDOM are
     * handled identically by spawnNitwits and differ only in the feedback label.
     */
    private enum SpawnGiverType { NONE, PURPLE, RANDOM, STORY }

    /**
     * Spawns {@code count} nitwits within a few blocks of the command source,
     * then optionally registers each one as a random or story quest giver with
     * its marker.
     */
    private static int spawnNitwits(CommandSourceStack source, int count, SpawnGiverType giverType) {
        // The source's level must be a ServerLevel, both to spawn entities and to reach the
        // heightmap and game time used below.
        if (!(source.getLevel() instanceof ServerLevel level)) {
            source.sendFailure(Component.literal("Can't resolve a level to spawn into."));
            return 0;
        }
        // Spawn positions are scattered around the source's position, not the source entity's
        // feet, so this also works from the console or a command block.
        Vec3 origin = source.getPosition();
        int spawned = 0;
        // Each iteration that fails to create a villager is skipped without counting. The loop
        // still runs exactly count times, so fewer than count villagers may appear.
        for (int i = 0; i < count; i++) {
            // Scatter within a small radius so multiple nitwits don't stack, and
            // place each on the WORLD_SURFACE height so none spawns airborne.
            double dx = (level.getRandom().nextDouble() - 0.5) * 6.0;
            // Each offset is in [−3, 3). For example, origin x 100.2 with nextDouble 0.9 gives dx
            // 2.4, and 102.6 rounds to block x 103.
            double dz = (level.getRandom().nextDouble() - 0.5) * 6.0;
            // The y coordinate is replaced next, once x and z are known and the heightmap can be
            // queried for that column.
            BlockPos pos = new BlockPos(
                (int) Math.round(origin.x + dx),
                0, // placeholder, overwritten immediately below
                (int) Math.round(origin.z + dz)
            );
            // The WORLD_SURFACE heightmap gives the first free block above the highest non-air
            // block in that column, so the villager stands on top of whatever is there.
            pos = new BlockPos(pos.getX(), level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()), pos.getZ());

            // spawnNitwitAt already adds the entity to the world; registration below happens only
            // for villagers that were actually created.
            Villager villager = spawnNitwitAt(level, pos);
            if (villager == null) continue;

            switch (giverType) {
                // Both purple and random givers are registered in RandomQuestGiverTracker with the
                // current game time and get a RANDOM marker.
                case PURPLE, RANDOM -> {
                    RandomQuestGiverTracker.register(villager, level.getGameTime());
                    QuestGiverMarkerManager.spawnMarker(villager, QuestType.RANDOM);
                }
                // Story givers are stored in the level's VillageQuestGiverState under the spawn
                // block position rather than in the random tracker.
                case STORY -> {
                    VillageQuestGiverState.get(level).setGiver(pos, villager.getUUID());
                    QuestGiverMarkerManager.spawnMarker(villager, QuestType.STORY);
                }
                case NONE -> {}
            }
            spawned++;
        }

        // Zero means every creation attempt returned null; that is reported as a failure with
        // result 0.
        if (spawned == 0) {
            source.sendFailure(Component.literal("Failed to spawn any nitwits."));
            return 0;
        }
        // The switch has a branch for every enum constant, so it needs no default.
        String kind = switch (giverType) {
            case NONE -> "plain";
            case PURPLE -> "purple giver";
            case RANDOM -> "random giver";
            case STORY -> "story giver";
        };
        // Copied into an effectively final local because the feedback lambda cannot capture the
        // mutable counter.
        int finalSpawned = spawned;
        source.sendSuccess(() -> Component.literal(
            "Spawned " + finalSpawned + " " + kind + " nitwit(s)."), true);
        return spawned;
    }

    /** Spawns a single nitwit at exactly {@code pos}, with the villager type
     *  matching the biome there. */
    private static Villager spawnNitwitAt(ServerLevel level, BlockPos pos) {
        // Created with the COMMAND spawn reason; the entity is not in the world until
        // addFreshEntity below.
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
        if (villager == null) return null;
        // Adds 0.5 to x and z to centre the villager in the block instead of on its corner.
        villager.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Looks up the villager type for the biome at the spawn position, so a nitwit spawned in a
        // given biome gets that biome's villager appearance. getOrThrow throws if that key is not
        // in the registry.
        Holder<VillagerType> type = level.registryAccess().getOrThrow(VillagerType.byBiome(level.getBiome(pos)));
        villager.setVillagerData(villager.getVillagerData()
                .withProfession(level.registryAccess(), VillagerProfession.NITWIT)
                .withType(type));
        // Adding the entity only after position and villager data are set means it enters the
        // world already configured.
        level.addFreshEntity(villager);
        return villager;
    }

    // ── Skills ────────────────────────────────────────────────────────────

    private static int setSkill(CommandSourceStack source, ServerPlayer target, String slot, int slotIndex, String skillName) {
        // The slot here is always one of the fixed tier literals from buildSkillSetTierNode, so
        // the tier is exact.
        int grimTier = slotToTier(slot);
        Skill skill;
        try {
            // Uppercasing lets lowercase input such as "portal_manipulation" resolve to the enum
            // constant; an unknown name makes valueOf throw, which is caught below.
            skill = Skill.valueOf(skillName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Unknown skill: " + skillName));
            return 0;
        }
        // The per-tier suggestions only guide input, so a skill from another tier is rejected
        // here.
        if (skill.grimTier != grimTier) {
            source.sendFailure(Component.literal(skill.displayName + " is a Tier " + skill.grimTier
                    + " skill, not Tier " + grimTier + "."));
            return 0;
        }
        // Defensive check: the tree only offers a/b under tiers 2 and 4, but setSkill enforces it
        // itself.
        if (slotIndex == 1 && grimTier != 2 && grimTier != 4) {
            source.sendFailure(Component.literal("Tier " + grimTier + " doesn't have a second (B) slot."));
            return 0;
        }
        PlayerData data = PlayerDataManager.get(target);
        // B slots unlock at a level given by per-tier constants, so the failure message names the
        // level matching this tier.
        if (slotIndex == 1 && !data.hasSecondSlot(grimTier)) {
            int unlockLevel = grimTier == 2 ? PlayerData.TIER2_SECOND_SLOT_LEVEL : PlayerData.TIER4_SECOND_SLOT_LEVEL;
            source.sendFailure(Component.literal(target.getName().getString() + "'s Tier " + grimTier
                    + " second (B) slot isn't unlocked yet (unlocks at Adventurer Level " + unlockLevel + ")."));
            return 0;
        }
        // The same skill may not occupy both slots of a dual-slot tier. For example, setting slot
        // B to the skill already in slot A fails; setting the same skill again in slot A (index 0)
        // compares against slot B and succeeds.
        if (grimTier == 2 || grimTier == 4) {
            int otherSlot = 1 - slotIndex;
            if (data.getSkillForSlot(grimTier, otherSlot) == skill) {
                source.sendFailure(Component.literal(skill.displayName + " is already equipped in the other slot for "
                        + target.getName().getString() + "."));
                return 0;
            }
        }

        // The previous skill is read before anything is overwritten, because the clean-up below
        // depends on what is being replaced.
        Skill previous = data.getSkillForSlot(grimTier, slotIndex);
        // Turns off any running toggle on this exact tier and slot before replacing it, so no
        // toggle keeps running on a spell that is no longer equipped.
        if (grimTier == 2 || grimTier == 4) {
            ActiveToggleTracker.forceOffForTierSlot(target, data, grimTier, slotIndex);
            // Portal Manipulation's placed portals belong to the player and are removed when that
            // spell leaves a Tier 2 slot.
            if (grimTier == 2 && previous == Skill.PORTAL_MANIPULATION) {
                PortalManipulationSpell.removePortalsForPlayer(target.getUUID(), target);
            }
        }
        // Losing Increased Capacity drops whatever was in the extra slots.
        if (grimTier == 1 && previous == Skill.INCREASED_CAPACITY && skill != Skill.INCREASED_CAPACITY) {
            // Replacing Increased Capacity with another Tier 1 skill removes the extra slots, so
            // each non-empty stack is dropped at the player's position and the slot is emptied.
            // Re-setting Increased Capacity itself keeps the items.
            ServerLevel serverLevel = target.level();
            for (int i = 0; i < data.extraSlots.getContainerSize(); i++) {
                ItemStack s = data.extraSlots.getItem(i);
                if (s.isEmpty()) continue;
                Containers.dropItemStack(serverLevel, target.getX(), target.getY(), target.getZ(), s);
                data.extraSlots.setItem(i, ItemStack.EMPTY);
            }
        }

        // Skills are stored as "tier:ENUM_NAME", for example "2:PORTAL_MANIPULATION".
        String stored = grimTier + ":" + skill.name();
        data.setStoredSkillForSlot(grimTier, slotIndex, stored);
        // Marks the skill as seen; the command does not add it to the unlocked set.
        data.seenSkills.add(skill);
        if (grimTier == 2 || grimTier == 4) {
            // Clears the spell's cooldown entry; slot B entries use the spell id with a "_B"
            // suffix, so each slot's cooldown is tracked separately.
            Spell newSpell = SpellRegistry.get(skill);
            if (newSpell != null) {
                SpellCooldownTracker.clear(target.getUUID(), slotIndex == 1 ? newSpell.id() + "_B" : newSpell.id());
            }
            // The per-slot cooldown tick counter in PlayerData is also zeroed, so the new spell is
            // usable immediately.
            data.setSpellCooldownTicksForSlot(grimTier, slotIndex, 0);
        }
        // SkillApplier re-derives all live skill effects from the updated data; it must run after
        // setStoredSkillForSlot.
        SkillApplier.apply(target, data);
        // Tier 1 changes resync the extra slots and tell the client whether Increased Capacity is
        // now equipped, which controls the extra-slot display.
        if (grimTier == 1) {
            boolean hasCapacity = skill == Skill.INCREASED_CAPACITY;
            ExtraSlotsHandler.sendSync(target);
            ServerPlayNetworking.send(target, new HasIncreasedCapacityPacket(hasCapacity));
        }

        // Slot labels appear only for dual-slot tiers; single-slot tiers show no suffix.
        String slotSuffix = (grimTier == 2 || grimTier == 4) ? (slotIndex == 1 ? " (Slot B)" : " (Slot A)") : "";
        source.sendSuccess(() -> Component.literal("Set " + target.getName().getString() + "'s Tier " + grimTier
                + " skill to " + skill.displayName + slotSuffix), true);
        target.sendSystemMessage(Component.literal("§6An admin set your Tier " + grimTier + " skill" + slotSuffix
                + " to: " + skill.rarity.colorCode + "§l" + skill.displayName + " §7("
                + skill.rarity.displayName + ")\n§7» " + skill.description));
        // Returns 1 on success; every failure path above returns 0 before any state is changed.
        return 1;
    }

    /**
     * Mirrors setSkill except that the skill comes from SkillRoller instead of the command. There
     * is no tier-match check because the roll is made for this tier.
     */
    private static int rollSkill(CommandSourceStack source, ServerPlayer target, String slot, int slotIndex) {
        int grimTier = slotToTier(slot);
        if (slotIndex == 1 && grimTier != 2 && grimTier != 4) {
            source.sendFailure(Component.literal("Tier " + grimTier + " doesn't have a second (B) slot."));
            return 0;
        }
        PlayerData data = PlayerDataManager.get(target);
        if (slotIndex == 1 && !data.hasSecondSlot(grimTier)) {
            int unlockLevel = grimTier == 2 ? PlayerData.TIER2_SECOND_SLOT_LEVEL : PlayerData.TIER4_SECOND_SLOT_LEVEL;
            source.sendFailure(Component.literal(target.getName().getString() + "'s Tier " + grimTier
                    + " second (B) slot isn't unlocked yet (unlocks at Adventurer Level " + unlockLevel + ")."));
            return 0;
        }

        // The old skill is captured before rolling so the toggle, portal and extra-slot clean-up
        // can compare against it.
        Skill previous = data.getSkillForSlot(grimTier, slotIndex);
        if (grimTier == 2 || grimTier == 4) {
            ActiveToggleTracker.forceOffForTierSlot(target, data, grimTier, slotIndex);
            if (grimTier == 2 && previous == Skill.PORTAL_MANIPULATION) {
                PortalManipulationSpell.removePortalsForPlayer(target.getUUID(), target);
            }
        }
        // The roll receives the player's data along with the tier, so the outcome can depend on
        // that player's state.
        Skill rolled = SkillRoller.roll(data, grimTier);
        // Losing Increased Capacity drops whatever was in the extra slots.
        if (grimTier == 1 && previous == Skill.INCREASED_CAPACITY && rolled != Skill.INCREASED_CAPACITY) {
            ServerLevel serverLevel = target.level();
            for (int i = 0; i < data.extraSlots.getContainerSize(); i++) {
                ItemStack s = data.extraSlots.getItem(i);
                if (s.isEmpty()) continue;
                Containers.dropItemStack(serverLevel, target.getX(), target.getY(), target.getZ(), s);
                data.extraSlots.setItem(i, ItemStack.EMPTY);
            }
        }

        // Stored in the same "tier:ENUM_NAME" form as setSkill; this path does not add the skill
        // to seenSkills.
        String stored = grimTier + ":" + rolled.name();
        data.setStoredSkillForSlot(grimTier, slotIndex, stored);
        if (grimTier == 2 || grimTier == 4) {
            Spell newSpell = SpellRegistry.get(rolled);
            if (newSpell != null) {
                SpellCooldownTracker.clear(target.getUUID(), slotIndex == 1 ? newSpell.id() + "_B" : newSpell.id());
            }
            data.setSpellCooldownTicksForSlot(grimTier, slotIndex, 0);
        }
        SkillApplier.apply(target, data);
        if (grimTier == 1) {
            boolean hasCapacity = rolled == Skill.INCREASED_CAPACITY;
            ExtraSlotsHandler.sendSync(target);
            ServerPlayNetworking.send(target, new HasIncreasedCapacityPacket(hasCapacity));
        }

        String slotSuffix = (grimTier == 2 || grimTier == 4) ? (slotIndex == 1 ? " (Slot B)" : " (Slot A)") : "";
        source.sendSuccess(() -> Component.literal("Rolled Tier " + grimTier + " skill for "
                + target.getName().getString() + slotSuffix + ": " + rolled.displayName + " ("
                + rolled.rarity.displayName + ")"), true);
        target.sendSystemMessage(Component.literal("§6An admin rolled your Tier " + grimTier + " skill"
                + slotSuffix + ": " + rolled.rarity.colorCode + "§l" + rolled.displayName + " §7("
                + rolled.rarity.displayName + ")\n§7» " + rolled.description));
        return 1;
    }

    /**
     * Read-only: lists every skill of the tier with its enum name, which is the exact word skill
     * set accepts.
     */
    private static int listAllSkills(CommandSourceStack source, ServerPlayer target, String slot) {
        int grimTier = slotToTier(slot);
        StringBuilder sb = new StringBuilder();
        sb.append("§6§l== Tier ").append(grimTier).append(" Skills ==\n");
        // Declaration order is kept; only the grimTier filter applies.
        for (Skill s : Skill.values()) {
            if (s.grimTier != grimTier) continue;
            sb.append(s.rarity.colorCode).append(s.displayName)
                    .append(" §7(").append(s.rarity.displayName).append(") — ")
                    .append(s.name()).append("\n");
        }
        // The list goes to the target player's chat; the source only receives a confirmation.
        target.sendSystemMessage(Component.literal(sb.toString()));
        source.sendSuccess(() -> Component.literal("Sent all Tier " + grimTier + " skills to "
                + target.getName().getString()), true);
        return 1;
    }

    /** Unlocks every skill of a tier, then equips a random one of them into slot A
     *  if that slot is empty. */
    private static int learnAllSkills(CommandSourceStack source, ServerPlayer target, String slot) {
        // An unrecognised slot word maps to tier 1, so a typo unlocks the Tier 1 catalogue.
        int grimTier = slotToTier(slot);
        PlayerData data = PlayerDataManager.get(target);
        int granted = 0;
        // Only skills not yet unlocked are counted, so the result reflects new unlocks rather than
        // the tier's total size.
        for (Skill s : Skill.values()) {
            if (s.grimTier == grimTier && !data.isUnlocked(s)) {
                data.unlockSkill(s);
                granted++;
            }
        }
        // When everything was already learned, nothing is equipped either, because the method
        // returns before the equip step.
        if (granted == 0) {
            source.sendFailure(Component.literal(target.getName().getString()
                    + " has already learned every Tier " + grimTier + " skill."));
            return 0;
        }

        // The equip candidate is drawn from every skill of the tier, not only the newly unlocked
        // ones.
        List<Skill> tierSkills = new ArrayList<>();
        for (Skill s : Skill.values()) {
            if (s.grimTier == grimTier) tierSkills.add(s);
        }
        // Safe from nextInt(0): granted > 0 proves at least one skill of this tier exists, so the
        // list is non-empty.
        Skill rolled = tierSkills.get(target.getRandom().nextInt(tierSkills.size()));
        // Equips only when slot A is empty, so an existing choice is never replaced.
        boolean equippedNew = equipIntoSlotA(target, data, grimTier, rolled);
        syncPlayerData(target, data);

        int grantedFinal = granted;
        source.sendSuccess(() -> Component.literal("Marked " + grantedFinal + " previously-unlearned Tier " + grimTier
                + " skill(s) as learned for " + target.getName().getString()
                + (equippedNew ? " and equipped " + rolled.displayName + " in slot A" : "")), true);
        target.sendSystemMessage(Component.literal("§6An admin unlocked every Tier " + grimTier + " skill for you"
                + (equippedNew ? " and equipped §l" + rolled.displayName + "§r§6 for you" : "")
                + " — open your Codex to equip any of them."));
        // Returns the number of newly learned skills.
        return granted;
    }

    /** Equips {@code skill} into slot A only if that slot is empty; returns whether it did. */
    private static boolean equipIntoSlotA(ServerPlayer target, PlayerData data, int grimTier, Skill skill) {
        // Any occupied slot A makes this a no-op that returns false, so none of the side effects
        // below run.
        Skill previous = data.getSkillForSlot(grimTier, 0);
        if (previous != null) return false;

        // A toggle is forced off on slot A for dual-slot tiers before storing, even though the
        // slot was empty.
        if (grimTier == 2 || grimTier == 4) {
            ActiveToggleTracker.forceOffForTierSlot(target, data, grimTier, 0);
        }
        String stored = grimTier + ":" + skill.name();
        data.setStoredSkillForSlot(grimTier, 0, stored);
        data.seenSkills.add(skill);
        if (grimTier == 2 || grimTier == 4) {
            Spell newSpell = SpellRegistry.get(skill);
            if (newSpell != null) {
                // Slot A cooldown keys use the plain spell id, without the "_B" suffix.
                SpellCooldownTracker.clear(target.getUUID(), newSpell.id());
            }
            data.setSpellCooldownTicksForSlot(grimTier, 0, 0);
        }
        SkillApplier.apply(target, data);
        if (grimTier == 1) {
            boolean hasCapacity = skill == Skill.INCREASED_CAPACITY;
            ExtraSlotsHandler.sendSync(target);
            ServerPlayNetworking.send(target, new HasIncreasedCapacityPacket(hasCapacity));
        }
        return true;
    }

    /**
     * Clearing does not check whether the B slot is unlocked; clearing an empty slot still
     * succeeds and sends messages.
     */
    private static int clearSkill(CommandSourceStack source, ServerPlayer target, String slot, int slotIndex) {
        int grimTier = slotToTier(slot);
        if (slotIndex == 1 && grimTier != 2 && grimTier != 4) {
            source.sendFailure(Component.literal("Tier " + grimTier + " doesn't have a second (B) slot."));
            return 0;
        }
        PlayerData data = PlayerDataManager.get(target);
        // For Tier 1 the client is told Increased Capacity is gone and the extra slots are
        // resynced, whatever the slot held.
        if (grimTier == 1) {
            ExtraSlotsHandler.sendSync(target);
            ServerPlayNetworking.send(target, new HasIncreasedCapacityPacket(false));
        }
        if (grimTier == 2 || grimTier == 4) {
            ActiveToggleTracker.forceOffForTierSlot(target, data, grimTier, slotIndex);
            // The current skill is read here, before the slot is nulled below, because once
            // cleared the Portal Manipulation check would no longer match.
            if (grimTier == 2 && data.getSkillForSlot(grimTier, slotIndex) == Skill.PORTAL_MANIPULATION) {
                PortalManipulationSpell.removePortalsForPlayer(target.getUUID(), target);
            }
        }
        // Storing null empties the slot; SkillApplier then drops the effects that skill provided.
        data.setStoredSkillForSlot(grimTier, slotIndex, null);
        SkillApplier.apply(target, data);

        String slotSuffix = (grimTier == 2 || grimTier == 4) ? (slotIndex == 1 ? " (Slot B)" : " (Slot A)") : "";
        source.sendSuccess(() -> Component.literal("Cleared Tier " + grimTier + " skill for "
                + target.getName().getString() + slotSuffix), true);
        target.sendSystemMessage(Component.literal("§cYour Tier " + grimTier + " skill" + slotSuffix
                + " was cleared by an admin."));
        return 1;
    }

    // ── Weapon mastery ────────────────────────────────────────────────────

    /** Parses a mastery type name, reporting a failure to {@code source} and returning null if unknown. */
    private static WeaponMasteryType parseMasteryType(CommandSourceStack source, String typeName) {
        // Case-insensitive via uppercasing. On an unknown name the failure is reported here, so
        // callers just return 0 on null.
        try {
            return WeaponMasteryType.valueOf(typeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            source.sendFailure(Component.literal("Unknown weapon mastery type: " + typeName));
            return null;
        }
    }

    /**
     * Stores mastery as raw XP, not as a level: the level is converted to the XP threshold for
     * that level.
     */
    private static int setMasteryLevel(CommandSourceStack source, ServerPlayer target, String typeName, int level) {
        WeaponMasteryType type = parseMasteryType(source, typeName);
        if (type == null) return 0;
        PlayerData data = PlayerDataManager.get(target);
        // Level 0 maps to 0 XP without calling xpForLevel, wiping that type's progress.
        int xp = level <= 0 ? 0 : WeaponMasteryType.xpForLevel(level);
        data.weaponMasteryXp.put(type, xp);
        MasterySyncPacket.sendTo(target, data);
        source.sendSuccess(() -> Component.literal("Set " + target.getName().getString() + "'s "
                + type.masteryLabel() + " to level " + level), true);
        target.sendSystemMessage(Component.literal("§6An admin set your " + type.masteryLabel()
                + " to §lLevel " + level + "§r§6."));
        // Returns the level, so setting level 0 yields a command result of 0.
        return level;
    }

    /**
     * Goes through WeaponMasteryManager.grantMasteryXp, and this method itself sends no
     * MasterySyncPacket, unlike set and reset.
     */
    private static int addMasteryXp(CommandSourceStack source, ServerPlayer target, String typeName, int amount) {
        WeaponMasteryType type = parseMasteryType(source, typeName);
        if (type == null) return 0;
        PlayerData data = PlayerDataManager.get(target);
        WeaponMasteryManager.grantMasteryXp(target, data, type, amount);
        source.sendSuccess(() -> Component.literal("Added " + amount + " " + type.masteryLabel() + " XP to "
                + target.getName().getString()), true);
        return amount;
    }

    /** Resets one mastery type, or all of them when {@code typeName} is null. */
    private static int resetMastery(CommandSourceStack source, ServerPlayer target, String typeName) {
        // A null type name comes from the branch without a type argument and means reset
        // everything.
        PlayerData data = PlayerDataManager.get(target);
        if (typeName == null) {
            // Clearing the map leaves every type absent, which sendMasteryInfo reads as 0 XP.
            data.weaponMasteryXp.clear();
            MasterySyncPacket.sendTo(target, data);
            source.sendSuccess(() -> Component.literal("Reset all Weapon Mastery progress for "
                    + target.getName().getString()), true);
            target.sendSystemMessage(Component.literal("§cYour Weapon Mastery progress was reset by an admin."));
            return 1;
        }
        WeaponMasteryType type = parseMasteryType(source, typeName);
        if (type == null) return 0;
        // Removes the entry instead of storing 0, giving the same effect through getOrDefault.
        data.weaponMasteryXp.remove(type);
        MasterySyncPacket.sendTo(target, data);
        source.sendSuccess(() -> Component.literal("Reset " + target.getName().getString() + "'s "
                + type.masteryLabel()), true);
        target.sendSystemMessage(Component.literal("§cYour " + type.masteryLabel() + " was reset by an admin."));
        return 1;
    }

    /**
     * Read-only report of all mastery types, including ones the player never trained.
     */
    private static int sendMasteryInfo(CommandSourceStack source, ServerPlayer target, ServerPlayer viewer) {
        PlayerData data = PlayerDataManager.get(target);
        StringBuilder sb = new StringBuilder();
        sb.append("§6§l== Weapon Mastery: ").append(target.getName().getString()).append(" ==\n");
        for (WeaponMasteryType type : WeaponMasteryType.values()) {
            // Types with no stored XP default to 0, which levelForXp maps to the lowest level.
            int xp = data.weaponMasteryXp.getOrDefault(type, 0);
            int level = WeaponMasteryType.levelForXp(xp);
            // Below max the report shows the XP threshold of the next level. For example, "Level 2
            // (350 / 500 XP)" would mean 500 is the total needed for level 3, not the remaining
            // amount.
            String progressPart = level < WeaponMasteryType.MAX_LEVEL
                    ? " §7/ " + WeaponMasteryType.xpForLevel(level + 1)
                    : " §7(MAX)";
            sb.append("§6✦ ").append(type.masteryLabel()).append(": §fLevel ").append(level)
                    .append(" §7(").append(xp).append(progressPart).append(" XP)\n");
        }
        // Delivered to the viewer; the source only gets a confirmation line.
        viewer.sendSystemMessage(Component.literal(sb.toString()));
        source.sendSuccess(() -> Component.literal("Sent Weapon Mastery info for "
                + target.getName().getString()), true);
        return 1;
    }

    // ── Purple quest helpers ───────────────────────────────────────────────

    private static CompletableFuture<Suggestions> suggestPurpleTemplates(
            CommandContext<CommandSourceStack> ctx,
            SuggestionsBuilder builder) {
        // Suggests template ids straight from PurpleQuestRegistry, the same ids setPurpleCompleted
        // validates against.
        for (PurpleQuestTemplate template : PurpleQuestRegistry.all()) {
            builder.suggest(template.id);
        }
        return builder.buildFuture();
    }

    /** Marks a specific purple template as permanently completed (or not) for
     *  {@code target}. */
    private static int setPurpleCompleted(CommandSourceStack source, ServerPlayer target, String templateId, boolean completed) {
        // Rejects ids not in the registry before touching progress.
        if (PurpleQuestRegistry.get(templateId) == null) {
            source.sendFailure(Component.literal("Unknown purple template id: " + templateId
                    + " — see /adventurer quest purple templates"));
            return 0;
        }
        QuestProgress progress = PlayerDataManager.get(target).questProgress;
        // Uses the boolean returned by add or remove to detect whether anything changed. For
        // example, completing an id that is already recorded returns false and is reported as a
        // no-op.
        boolean changed = completed
                ? progress.completedPurpleQuestIds.add(templateId)
                : progress.completedPurpleQuestIds.remove(templateId);
        // A no-op returns 0 and sends the player no message.
        if (!changed) {
            source.sendFailure(Component.literal(target.getName().getString()
                    + " already " + (completed ? "has" : "does not have")
                    + " \"" + templateId + "\" marked completed."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal((completed ? "Marked" : "Un-marked")
                + " \"" + templateId + "\" as " + (completed ? "permanently completed" : "not completed")
                + " for " + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal(completed
                ? "§5An admin marked a rare quest as permanently completed for you — you won't be offered it again."
                : "§5An admin reset a rare quest's completion — you may be offered it again."));
        return 1;
    }

    /** Lists every registered purple template with its title and minimum level. */
    private static int listPurpleTemplates(CommandSourceStack source) {
        // Read-only listing; no player is involved.
        StringBuilder sb = new StringBuilder();
        sb.append("§5§l== Purple Quest Templates ==\n");
        for (PurpleQuestTemplate template : PurpleQuestRegistry.all()) {
            sb.append("§f").append(template.id).append(" §7— \"").append(template.title)
                    .append("\" §7(min level ").append(template.minLevel).append(")\n");
        }
        // false keeps this list from being broadcast to other operators as command feedback.
        source.sendSuccess(() -> Component.literal(sb.toString()), false);
        return 1;
    }

    // ── Random quest helpers ───────────────────────────────────────────────

    /**
     * Cancels every active random/purple quest of a player: removes their
     * books, drops them from active progress, and retires each giver if due.
     */
    private static int clearAllRandomQuests(CommandSourceStack source, ServerPlayer target) {
        // An empty map is reported as a failure so the command result is 0.
        QuestProgress progress = PlayerDataManager.get(target).questProgress;
        if (progress.randomQuests.isEmpty()) {
            source.sendFailure(Component.literal(target.getName().getString()
                    + " has no active random quests."));
            return 0;
        }
        // The count is captured before the loop because each retirement removes an entry from the
        // map.
        int count = progress.randomQuests.size();
        // Iterates a copy of the keys because retireActiveQuest removes entries from this map, and
        // iterating the live key set while it shrinks would throw a
        // ConcurrentModificationException.
        for (UUID giverUuid : new ArrayList<>(progress.randomQuests.keySet())) {
            retireActiveQuest(target, giverUuid);
        }
        source.sendSuccess(() -> Component.literal("Cleared " + count
                + " active random/purple quest(s) for " + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal("§cYour active random/purple quests were cleared by an admin."));
        return count;
    }

    /**
     * Accepts any entity as the giver and matches it only by UUID against the player's active
     * random quests.
     */
    private static int clearOneRandomQuest(CommandSourceStack source, ServerPlayer target, Entity giverEntity) {
        QuestProgress progress = PlayerDataManager.get(target).questProgress;
        UUID giverUuid = giverEntity.getUUID();
        if (!progress.randomQuests.containsKey(giverUuid)) {
            source.sendFailure(Component.literal(target.getName().getString()
                    + " has no active random/purple quest from that giver."));
            return 0;
        }

        // Read before retiring, because retirement removes the quest entry from the map.
        boolean wasPurple = progress.randomQuests.get(giverUuid).isPurple;
        retireActiveQuest(target, giverUuid);
        source.sendSuccess(() -> Component.literal("Cleared " + target.getName().getString()
                + "'s " + (wasPurple ? "purple" : "random") + " quest from that giver."), true);
        target.sendSystemMessage(Component.literal("§cOne of your active quests was cleared by an admin."));
        return 1;
    }

    /**
     * Does nothing if no quest is registered under this giver for the player.
     */
    private static void retireActiveQuest(ServerPlayer target, UUID giverUuid) {
        PlayerData data = PlayerDataManager.get(target);
        ActiveQuest quest = data.questProgress.randomQuests.get(giverUuid);
        if (quest == null) return;

        // Books are removed before the progress entry, while the quest's id is still available
        // from the entry.
        QuestBookFactory.removeAllCopies(target, quest.questId);
        data.questProgress.removeRandomQuest(giverUuid);

        // recordTurnedIn is consulted even though the quest was cancelled, not completed; it
        // decides whether the giver is due to retire.
        boolean shouldRetire = RandomQuestGiverTracker.recordTurnedIn(giverUuid);
        if (shouldRetire && target.level() instanceof ServerLevel level) {
            RandomQuestGiverTracker.unregisterAndCooldown(giverUuid, level.getGameTime());
            QuestGiverMarkerManager.removeMarker(level, giverUuid);
        }
        // Marker visibility is refreshed for this player whether or not the giver retired.
        QuestGiverMarkerManager.refreshVisibility(target, giverUuid);
    }

    /** Sets how many random quests this player has completed in total, which
     *  decides how soon the next special quest comes up (every 20 turn-ins). */
    private static int setRandomQuestCount(CommandSourceStack source, ServerPlayer target, int count) {
        // Overwrites the total directly; no quest is granted or removed.
        QuestProgress progress = PlayerDataManager.get(target).questProgress;
        progress.completedRandomQuestCount = count;

        // Tell the admin how far away the next special one is.
        int remaining = count % QuestProgress.PURPLE_MILESTONE_INTERVAL == 0 ? 0
                : (QuestProgress.PURPLE_MILESTONE_INTERVAL - (count % QuestProgress.PURPLE_MILESTONE_INTERVAL));
        // The remainder formula counts turn-ins until the next multiple of the interval. With an
        // interval of 20, a count of 45 leaves 45 % 20 = 5 and 20 − 5 = 15 to go, while 40 gives
        // 0, shown as "next turn-in is special".
        String milestoneNote = remaining == 0
                ? "their next random quest turn-in will be a special quest."
                : remaining + " more random quest turn-in(s) until a special quest.";

        source.sendSuccess(() -> Component.literal("Set " + target.getName().getString()
                + "'s completed random quest count to " + count + " — " + milestoneNote), true);
        target.sendSystemMessage(Component.literal("§6Your completed random quest count was set to " + count + " by an admin."));
        return 1;
    }

    // ── Reset/recovery helpers ─────────────────────────────────────────────

    /**
     * Full reset of all quest state: story stage/resume-point, every active
     * random/purple quest (books, giver retirement, marker visibility), and
     * the purple completion history. Leaves VillageQuestGiverState alone.
     */
    private static int resetQuestProgress(CommandSourceStack source, ServerPlayer target) {
        // Books and markers are cleaned up first, while the quest objects they depend on still
        // exist, before any field is nulled.
        QuestProgress progress = PlayerDataManager.get(target).questProgress;

        // A key copy again, since retireActiveQuest removes entries while looping.
        for (UUID giverUuid : new ArrayList<>(progress.randomQuests.keySet())) {
            retireActiveQuest(target, giverUuid);
        }
        // The story quest's book and marker visibility are handled directly here, because
        // retireActiveQuest only looks up random quests.
        if (progress.storyQuest != null) {
            QuestBookFactory.removeAllCopies(target, progress.storyQuest.questId);
            QuestGiverMarkerManager.refreshVisibility(target, progress.storyQuest.giverUuid);
        }

        // Nulling the story quest and origin and zeroing the stage puts the player back to the
        // start of the story line.
        progress.storyQuest = null;
        progress.storyStageCompleted = 0;
        progress.storyVillageOrigin = null;
        progress.randomQuests.clear();
        progress.completedPurpleQuestIds.clear();
        // completedRandomQuestCount is left untouched; `/adventurer quest random
        // setcount` changes it.

        source.sendSuccess(() -> Component.literal("Reset all quest progress (story + random + purple, "
                + "including completion history) for " + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal("§cYour quest progress was reset by an admin."));
        return 1;
    }

    /**
     * Reissues a fresh book for every active quest (story + random/purple)
     * that {@code target} has no copy of. Quest progress itself is untouched,
     * and quests whose book is still present are skipped, so running it twice
     * is safe.
     */
    private static int giveQuestBooks(CommandSourceStack source, ServerPlayer target) {
        // Only adds books; no quest state is modified.
        QuestProgress progress = PlayerDataManager.get(target).questProgress;
        int given = 0;
        RegistryAccess registries = target.level().registryAccess();

        // The story book is reissued only if the player holds no book for that quest id.
        if (progress.storyQuest != null
                && !QuestBookFactory.playerHasBookFor(target, progress.storyQuest.questId)) {
            giveItem(target, QuestBookFactory.createFor(progress.storyQuest, registries));
            given++;
        }
        for (ActiveQuest quest : progress.randomQuests.values()) {
            if (!QuestBookFactory.playerHasBookFor(target, quest.questId)) {
                giveItem(target, QuestBookFactory.createFor(quest, registries));
                given++;
            }
        }

        // Zero means every active quest already had its book, or there were no active quests.
        if (given == 0) {
            source.sendFailure(Component.literal(target.getName().getString()
                    + " already has every book for their active quests (or has no active quests)."));
            return 0;
        }

        int finalGiven = given;
        source.sendSuccess(() -> Component.literal("Reissued " + finalGiven
                + " quest book(s) to " + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal("§6An admin reissued a lost quest book to you."));
        return given;
    }

    /** Adds {@code stack} to the inventory, dropping whatever doesn't fit at the player's feet. */
    private static void giveItem(ServerPlayer player, ItemStack stack) {
        // Inventory.add can take part of a stack and shrink it in place, so what remains in the
        // stack afterwards is the overflow.
        boolean added = player.getInventory().add(stack);
        // Drops whatever is left, either because add failed outright or because only part of the
        // stack fit.
        if (!added || !stack.isEmpty()) {
            Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
        }
    }

    /**
     * Sets the number of completed stages and clears any active story quest and its village
     * origin, so the next quest is offered fresh by a story giver.
     */
    private static int setStoryStage(CommandSourceStack source, ServerPlayer target, int completedStage) {
        QuestProgress progress = PlayerDataManager.get(target).questProgress;
        progress.storyQuest = null;
        progress.storyVillageOrigin = null;
        progress.storyStageCompleted = completedStage;

        // The argument range already caps the stage at maxStage as read at command registration,
        // so ">=" here effectively means "equal to the last stage".
        boolean finished = completedStage >= StoryQuestRegistry.maxStage();
        source.sendSuccess(() -> Component.literal("Set " + target.getName().getString()
                + "'s story progress to "
                + (finished ? "complete" : completedStage + " stage(s) completed")
                + " — talk to a story giver to receive the next quest."), true);
        target.sendSystemMessage(Component.literal("§6Your story progress was set by an admin."
                + (finished ? " §6The story is now marked complete." : " §6Talk to a story quest giver to continue.")));
        return 1;
    }

    // ── Event triggers ────────────────────────────────────────────────────

    /** Starts the Minotaur horde event centered on {@code target}. */
    private static int triggerMinotaurHorde(CommandSourceStack source, ServerPlayer target) {
        // Event spawning needs a ServerLevel, taken from the target's level rather than the
        // source's.
        if (!(target.level() instanceof ServerLevel level)) {
            source.sendFailure(Component.literal("Can't resolve a level for " + target.getName().getString() + "."));
            return 0;
        }
        LevelEventHandler.spawnMinotaurHorde(level, target);
        source.sendSuccess(() -> Component.literal("Triggered a Minotaur horde on "
                + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal("§cYou feel the ground shake — a horde of Minotaurs is closing in!"));
        return 1;
    }

    /** Starts the undead army event centered on {@code target}; overworld only. */
    private static int triggerZombieArmy(CommandSourceStack source, ServerPlayer target) {
        if (!(target.level() instanceof ServerLevel level)) {
            source.sendFailure(Component.literal("Can't resolve a level for " + target.getName().getString() + "."));
            return 0;
        }
        // Compared by dimension key, so the Nether, the End and any custom dimension are all
        // rejected.
        if (level.dimension() != Level.OVERWORLD) {
            source.sendFailure(Component.literal("The undead army event is overworld-only — "
                    + target.getName().getString() + " isn't in the overworld."));
            return 0;
        }
        LevelEventHandler.spawnZombieArmy(level, target);
        source.sendSuccess(() -> Component.literal("Triggered an undead army on "
                + target.getName().getString()), true);
        return 1;
    }

    /** Starts the Enderman Army event centered on {@code target}; overworld only. */
    private static int triggerEndermanArmy(CommandSourceStack source, ServerPlayer target) {
        if (!(target.level() instanceof ServerLevel level)) {
            source.sendFailure(Component.literal("Can't resolve a level for " + target.getName().getString() + "."));
            return 0;
        }
        if (level.dimension() != Level.OVERWORLD) {
            source.sendFailure(Component.literal("The Enderman Army event is overworld-only — "
                    + target.getName().getString() + " isn't in the overworld."));
            return 0;
        }
        // Delegates to MobScaler, which receives both the player and the level; this command sends
        // the player no message.
        MobScaler.forceEndermanArmy(target, level);
        source.sendSuccess(() -> Component.literal("Triggered an Enderman Army on "
                + target.getName().getString()), true);
        return 1;
    }

    /**
     * Upgrades {@code mobEntity} to a General targeting {@code target}. Accepts
     * any entity so a non-Mob can be turned away with a useful message.
     */
    private static int triggerGeneral(CommandSourceStack source, ServerPlayer target, Entity mobEntity) {
        // The entity argument accepts anything, so non-mobs such as items or armor stands are
        // turned away here with their name.
        if (!(mobEntity instanceof Mob mob)) {
            source.sendFailure(Component.literal(mobEntity.getName().getString()
                    + " isn't a Mob — can't be upgraded to General."));
            return 0;
        }
        if (!(target.level() instanceof ServerLevel level)) {
            source.sendFailure(Component.literal("Can't resolve a level for " + target.getName().getString() + "."));
            return 0;
        }
        // MobScaler performs the upgrade; the target player is passed along as well.
        MobScaler.forceGeneral(mob, level, target);
        source.sendSuccess(() -> Component.literal("Upgraded " + mob.getName().getString()
                + " to a General, targeting " + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal("§5A nearby " + mob.getType().toShortString()
                + " suddenly gears up — an admin made it a General."));
        return 1;
    }

    // ── Brooch ────────────────────────────────────────────────────────────

    /**
     * Rolls a brooch via {@link BroochGenerator#roll} and gives it directly.
     * Pass {@code rarityName} only to force a specific rarity; omit it for a
     * normal weighted-random roll.
     */
    private static int giveBrooch(CommandSourceStack source, ServerPlayer target, String rarityName) {
        // Holds either a forced-rarity roll or a fully random one; both go through BroochGenerator
        // with the target's random source.
        BroochRoll roll;
        if (rarityName != null) {
            BroochRarity forced = null;
            // Matches serialized names ignoring case and stops at the first hit, so "EPIC" and
            // "epic" pick the same rarity.
            for (BroochRarity r : BroochRarity.values()) {
                if (r.getSerializedName().equalsIgnoreCase(rarityName)) {
                    forced = r;
                    break;
                }
            }
            if (forced == null) {
                source.sendFailure(Component.literal("Unknown brooch rarity: " + rarityName
                        + " (expected common, uncommon, rare, epic, or legendary)"));
                return 0;
            }
            // The rarity is forced while the rest of the roll still comes from BroochGenerator.
            roll = BroochGenerator.roll(target.getRandom(), forced);
        } else {
            roll = BroochGenerator.roll(target.getRandom());
        }
        // The item is built from the roll, so its properties come entirely from BroochRoll.
        ItemStack stack = BroochItem.create(roll);
        target.getInventory().add(stack);
        // The label is built from the enum constant name through capitalize, not from the
        // serialized name.
        String rarityLabel = capitalize(roll.rarity().name());
        source.sendSuccess(() -> Component.literal("Gave " + rarityLabel + " Brooch to "
                + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal("§6You received a "
                + roll.rarity().color() + rarityLabel + " Brooch§6 from an admin!"));
        return 1;
    }

    // ── Grimoire ──────────────────────────────────────────────────────────

    private static int giveGrimoire(CommandSourceStack source, ServerPlayer target, int tier) {
        // Maps each tier to its grimoire item.
        Item grimItem = switch (tier) {
            case 1 -> ModItems.FIRST_GRIMOIRE;
            case 2 -> ModItems.SECOND_GRIMOIRE;
            case 3 -> ModItems.THIRD_GRIMOIRE;
            case 4 -> ModItems.FOURTH_GRIMOIRE;
            case 5 -> ModItems.FIFTH_GRIMOIRE;
            default -> null;
        };
        // Tiers outside 1–5 reach the null branch only when a caller passes them directly, because
        // the command argument already restricts the range.
        if (grimItem == null) {
            source.sendFailure(Component.literal("No grimoire registered for tier " + tier));
            return 0;
        }
        ItemStack stack = new ItemStack(grimItem);
        target.getInventory().add(stack);
        source.sendSuccess(() -> Component.literal("Gave Tier " + tier + " Grimoire to " + target.getName().getString()), true);
        target.sendSystemMessage(Component.literal("§6You received a §eTier " + tier + " Grimoire§6 from an admin!"));
        return 1;
    }

    // ── Info ──────────────────────────────────────────────────────────────

    private static int sendInfo(CommandSourceStack source, ServerPlayer player, ServerPlayer viewer) {
        // Read-only: builds one multi-line report and sends it to the viewer without changing the
        // data.
        PlayerData data = PlayerDataManager.get(player);

        // The next requirement is read at index level + 1 only while below MAX_LEVEL; at max the
        // value is unused and "(MAX)" is shown instead.
        int nextXp = data.level < PlayerData.MAX_LEVEL
            ? PlayerData.LEVEL_XP_REQUIREMENTS[data.level + 1] : 0;

        Skill skill1 = data.getSkillTier1();
        Skill skill2 = data.getSkillTier2();
        Skill skill3 = data.getSkillTier3();
        Skill skill4 = data.getSkillTier4();
        Skill skill5 = data.getSkillTier5();

        // Each tier gets one line, showing "None" when the slot is empty; only the primary slot
        // getters are read, so B slots are not listed.
        String skill1Line = skill1 != null
            ? "§d✦ Tier 1 Skill:      §f" + skill1.displayName + " §7(" + skill1.rarity.displayName + ")"
            : "§d✦ Tier 1 Skill:      §7None";

        // Tiers 2 and 4 are labelled Spell while the odd tiers are labelled Skill, and the padding
        // differs so the columns line up.
        String skill2Line = skill2 != null
            ? "§d✦ Tier 2 Spell:  §f" + skill2.displayName + " §7(" + skill2.rarity.displayName + ")"
            : "§d✦ Tier 2 Spell:  §7None";

        String skill3Line = skill3 != null
            ? "§d✦ Tier 3 Skill:      §f" + skill3.displayName + " §7(" + skill3.rarity.displayName + ")"
            : "§d✦ Tier 3 Skill:      §7None";

        String skill4Line = skill4 != null
            ? "§d✦ Tier 4 Spell:  §f" + skill4.displayName + " §7(" + skill4.rarity.displayName + ")"
            : "§d✦ Tier 4 Spell:  §7None";

        String skill5Line = skill5 != null
            ? "§d✦ Tier 5 Skill:      §f" + skill5.displayName + " §7(" + skill5.rarity.displayName + ")"
            : "§d✦ Tier 5 Skill:      §7None";

        // Stat tiers are computed from raw XP with LevelEventHandler.getStatTierIndex, the same
        // conversion reapplyStats uses.
        String msg =
            "§6§l== Adventurer Stats: " + player.getName().getString() + " ==\n" +
            "§eLevel: §f" + data.level + " §7/ 15\n" +
            "§eLevel XP: §f" + data.levelXp + (data.level < PlayerData.MAX_LEVEL ? " §7/ " + nextXp : " §7(MAX)") + "\n" +
            "§c⚔ Strength XP: §f" + data.strengthXp + " §7(tier " + LevelEventHandler.getStatTierIndex(data.strengthXp) + ")\n" +
            "§b⚡ Agility XP:  §f" + data.agilityXp  + " §7(tier " + LevelEventHandler.getStatTierIndex(data.agilityXp)  + ")\n" +
            "§a🛡 Defence XP:  §f" + data.defenceXp  + " §7(tier " + LevelEventHandler.getStatTierIndex(data.defenceXp)  + ")\n" +
            "§d✦ Magic XP:    §f" + data.magicXp    + " §7(tier " + LevelEventHandler.getStatTierIndex(data.magicXp)    + ")\n" +
            "§3Mana: §f" + data.mana + " §7/ " + data.maxMana + "\n" +
            skill1Line + "\n" +
            skill2Line + "\n" +
            skill3Line + "\n" +
            skill4Line + "\n" +
            skill5Line;

        // Returns 1 without calling sendSuccess, so the source gets no separate confirmation.
        viewer.sendSystemMessage(Component.literal(msg));
        return 1;
    }

    // ── Stat and gift fields ──────────────────────────────────────────────

    private static void setStat(PlayerData data, String stat, int value) {
        // Unknown stat names match no case and change nothing, so callers must run isValidStat
        // first.
        switch (stat) {
            case "strength" -> data.strengthXp = value;
            case "agility"  -> data.agilityXp  = value;
            case "defence"  -> data.defenceXp  = value;
            case "magic"    -> data.magicXp    = value;
        }
    }

    /**
     * Same silent no-op for unknown names as setStat.
     */
    private static void setGiftCount(PlayerData data, String stat, int value) {
        switch (stat) {
            case "strength" -> data.strengthGifts = value;
            case "agility"  -> data.agilityGifts  = value;
            case "defence"  -> data.defenceGifts  = value;
            case "magic"    -> data.magicGifts    = value;
        }
    }

    /**
     * Unknown names read as 0 applied gifts.
     */
    private static int getGiftCount(PlayerData data, String stat) {
        return switch (stat) {
            case "strength" -> data.strengthGifts;
            case "agility"  -> data.agilityGifts;
            case "defence"  -> data.defenceGifts;
            case "magic"    -> data.magicGifts;
            default -> 0;
        };
    }

    /** Refunds every applied gift across all four stats back to unspent giftPoints. */
    private static int refundAllGifts(CommandSourceStack source, ServerPlayer target) {
        // Sums the four applied gift counts; if the sum is zero, nothing changes and the command
        // fails.
        PlayerData data = PlayerDataManager.get(target);
        int refunded = data.strengthGifts + data.agilityGifts + data.defenceGifts + data.magicGifts;
        if (refunded == 0) {
            source.sendFailure(Component.literal(target.getName().getString() + " has no applied gifts to refund."));
            return 0;
        }
        // Every applied gift goes back to the unspent pool one-for-one; stat XP is untouched.
        data.giftPoints += refunded;
        data.strengthGifts = 0;
        data.agilityGifts = 0;
        data.defenceGifts = 0;
        data.magicGifts = 0;
        // Reapplies because stat caps and effects depend on the applied gift counts that were just
        // zeroed.
        reapplyStats(target, data);
        syncPlayerData(target, data);

        source.sendSuccess(() -> Component.literal("Refunded " + refunded + " gift(s) from "
                + target.getName().getString() + " (now " + data.giftPoints + " unspent)"), true);
        target.sendSystemMessage(Component.literal("§eAn admin refunded §l" + refunded
                + "§r§e of your Level-up Gift(s). Open your Codex to spend " + (refunded == 1 ? "it" : "them") + " again."));
        return refunded;
    }

    /**
     * Refunds up to {@code amount} applied gifts for a single stat - capped at
     * however many that stat actually has applied.
     */
    private static int refundStatGifts(CommandSourceStack source, ServerPlayer target, String stat, int amount) {
        // Validation comes first because getGiftCount and setGiftCount accept any string.
        if (!isValidStat(stat)) {
            source.sendFailure(Component.literal("Unknown stat: " + stat + ". Use: strength, agility, defence, magic"));
            return 0;
        }
        PlayerData data = PlayerDataManager.get(target);
        // The applied count bounds the refund; the callers pass Integer.MAX_VALUE to mean all of
        // them.
        int applied = getGiftCount(data, stat);
        if (applied == 0) {
            source.sendFailure(Component.literal(target.getName().getString() + " has no applied "
                    + stat + " gifts to refund."));
            return 0;
        }

        // For example, with 3 applied, an amount of 5 refunds 3 and leaves 0, while 2 refunds 2
        // and leaves 1.
        int refunded = Math.min(amount, applied);
        // The applied count drops by exactly the amount added to giftPoints, so the total number
        // of gifts stays the same.
        setGiftCount(data, stat, applied - refunded);
        data.giftPoints += refunded;
        reapplyStats(target, data);
        syncPlayerData(target, data);

        source.sendSuccess(() -> Component.literal("Refunded " + refunded + " " + stat + " gift(s) from "
                + target.getName().getString() + " (now " + data.giftPoints + " unspent)"), true);
        target.sendSystemMessage(Component.literal("§eAn admin refunded §l" + refunded
                + "§r§e of your " + stat + " Level-up Gift(s). Open your Codex to spend " + (refunded == 1 ? "it" : "them") + " again."));
        return refunded;
    }

    /**
     * Serializes the whole PlayerData into one packet using the server's registry access, which
     * the packet needs to encode its data.
     */
    private static void syncPlayerData(ServerPlayer player, PlayerData data) {
        net.minecraft.core.HolderLookup.Provider provider =
            player.level().getServer().registryAccess();
        ServerPlayNetworking.send(player, SyncPlayerDataPacket.of(data, provider));
    }

    /**
     * Converts each stat's XP to a tier index and applies that tier's effects; it runs after any
     * change to stat XP or gifts.
     */
    private static void reapplyStats(ServerPlayer player, PlayerData data) {
        StatApplier.applyStrength(player, LevelEventHandler.getStatTierIndex(data.strengthXp));
        StatApplier.applyAgility(player,  LevelEventHandler.getStatTierIndex(data.agilityXp));
        StatApplier.applyDefence(player,  LevelEventHandler.getStatTierIndex(data.defenceXp));
        StatApplier.applyMagic(player,    LevelEventHandler.getStatTierIndex(data.magicXp));
        // Advancement backfill runs after the stats are applied, using the same data.
        AdvancementUtil.backfillAll(player, data);
    }

    // ── Mana ──────────────────────────────────────────────────────────────

    private static int replenishMana(CommandSourceStack source, ServerPlayer target) {
        // Sets current mana to the max; the handler sends no sync packet.
        PlayerData data = PlayerDataManager.get(target);
        data.mana = data.maxMana;
        source.sendSuccess(() -> Component.literal(
            "Replenished mana for " + target.getName().getString() + " (" + data.maxMana + "/" + data.maxMana + ")"), true);
        target.sendSystemMessage(Component.literal(
            "§3Your mana has been fully replenished by an admin. (" + data.maxMana + "/" + data.maxMana + ")"));
        return 1;
    }

    // ── XP Rate ───────────────────────────────────────────────────────────

    private static int setXpRate(CommandSourceStack source, double multiplier) {
        // The multiplier is stored in LevelEventHandler and affects the whole server, not one
        // player.
        LevelEventHandler.setXpMultiplier(multiplier);
        // Only 0.5 keeps its fraction in the label; the other offered rates are whole numbers, so
        // the int cast prints, for example, 10.0 as "10x".
        String label = multiplier == 0.5 ? "0.5x" : (int) multiplier + "x";
        source.sendSuccess(() -> Component.literal("§6XP rate set to §l" + label + "§r§6 (level XP and all stat XP)."), true);
        // Broadcast to all online players so everyone knows XP rates changed.
        if (source.getServer() != null) {
            // Every online player is told about the change, not just the caller.
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
                p.sendSystemMessage(Component.literal("§e[Adventurer] XP rate changed to §l" + label + "§r§e by an admin."));
            }
        }
        return 1;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static boolean isValidStat(String stat) {
        // Case-sensitive exact match, so "Strength" is rejected even though the lowercase form is
        // valid.
        for (String s : STATS) if (s.equals(stat)) return true;
        return false;
    }

    /**
     * Any name that isn't strength, agility or defence maps to MAGIC, so the caller must validate
     * first.
     */
    private static PlayerData.GiftStat giftStatFor(String stat) {
        return switch (stat) {
            case "strength" -> PlayerData.GiftStat.STRENGTH;
            case "agility"  -> PlayerData.GiftStat.AGILITY;
            case "defence"  -> PlayerData.GiftStat.DEFENCE;
            default         -> PlayerData.GiftStat.MAGIC;
        };
    }

    // ── Quest ─────────────────────────────────────────────────────────────

    /**
     * Summarizes a player's entire quest state. Read-only - never modifies
     * anything, purely a debugging/visibility aid.
     */
    private static int sendQuestInfo(CommandSourceStack source, ServerPlayer target, ServerPlayer viewer) {
        // Builds one report from the quest progress and sends it to the viewer; no state changes.
        PlayerData data = PlayerDataManager.get(target);
        QuestProgress progress = data.questProgress;

        StringBuilder sb = new StringBuilder();
        sb.append("§6§l== Quest Status: ").append(target.getName().getString()).append(" ==\n");
        sb.append("§eStory stages completed: §f").append(progress.storyStageCompleted)
                .append(" §7/ ").append(StoryQuestRegistry.maxStage()).append("\n");

        // Shows the active story quest first; without one, storyComplete() decides between the
        // "fully complete" and plain "no active" lines.
        if (progress.storyQuest != null) {
            ActiveQuest q = progress.storyQuest;
            sb.append("§d✦ Active story quest: §f").append(q.resolveTitle())
                    .append(" §7(stage ").append(q.stage).append(")\n");
            sb.append("   §7Giver UUID: §f").append(q.giverUuid).append("\n");
            sb.append("   §7").append(describeObjective(q)).append("\n");
        } else if (progress.storyComplete()) {
            sb.append("§7No active story quest — story fully complete.\n");
        } else {
            sb.append("§7No active story quest.\n");
        }

        // Random and purple quests share one map keyed by giver; isPurple distinguishes them when
        // the count is shown.
        if (progress.randomQuests.isEmpty()) {
            sb.append("§7No active random/purple quests.\n");
        } else {
            // Counts purple entries with a stream filter so the header can report both the total
            // and the purple share.
            long purpleCount = progress.randomQuests.values().stream().filter(q -> q.isPurple).count();
            sb.append("§e✦ Active random/purple quests (").append(progress.randomQuests.size())
                    .append(", ").append(purpleCount).append(" purple):\n");
            for (ActiveQuest q : progress.randomQuests.values()) {
                String tag = q.isPurple ? "§5[Purple] " : "§e[Random] ";
                sb.append("   ").append(tag).append("§f").append(q.resolveTitle())
                        .append(" §7— giver ").append(q.giverUuid).append("\n");
                if (q.isPurple) {
                    sb.append("      §7Template: §f").append(q.purpleTemplateId).append("\n");
                }
                sb.append("      §7").append(describeObjective(q)).append("\n");
            }
        }

        // Lists the permanently completed purple template ids, joined with commas.
        if (progress.completedPurpleQuestIds.isEmpty()) {
            sb.append("§7No purple quests permanently completed yet.");
        } else {
            sb.append("§5✔ Purple templates permanently completed (")
                    .append(progress.completedPurpleQuestIds.size()).append("): §f")
                    .append(String.join(", ", progress.completedPurpleQuestIds));
        }

        // Returns 1 with no sendSuccess, matching sendInfo.
        viewer.sendSystemMessage(Component.literal(sb.toString()));
        return 1;
    }

    /**
     * Produces the one-line progress text for any active quest, in one of three formats.
     */
    private static String describeObjective(ActiveQuest quest) {
        // Structure objectives have no counter, only a completion flag.
        if (quest.isStructureObjective()) {
            return quest.objectiveComplete
                    ? "Objective complete — awaiting turn-in."
                    : "In progress: find " + quest.resolveTargetId();
        }

        // Up to one requirement uses the quest's single progress counter and amount.
        List<QuestObjective.Requirement> reqs = quest.resolveRequirements();
        // Single-requirement quests render as "id: progress/required", taken from the main
        // progress field.
        if (reqs.size() <= 1) {
            return quest.resolveTargetId() + ": " + quest.progress + "/" + quest.resolveAmountRequired();
        }

        StringBuilder sb = new StringBuilder();
        // Multi-requirement quests list each target with its own counter. For example, "a: 2/5, b:
        // 0/3", where a target not yet in requirementProgress shows 0.
        for (QuestObjective.Requirement req : reqs) {
            // Adds a separator before every entry except the first.
            if (sb.length() > 0) sb.append(", ");
            sb.append(req.targetId()).append(": ")
                    .append(quest.requirementProgress.getOrDefault(req.targetId(), 0))
                    .append("/").append(req.amount());
        }
        return sb.toString();
    }

    /**
     * Immediately completes the objective of {@code target}'s active story
     * quest: structure objectives are flagged complete, counted objectives
     * have their progress set to the full amount. Awards nothing and does not
     * advance the story - the player still turns it in at the giver.
     */
    private static int completeStoryObjective(CommandSourceStack source, ServerPlayer target) {
        // Acts only on the story quest; random quests are not affected.
        QuestProgress progress = PlayerDataManager.get(target).questProgress;
        ActiveQuest quest = progress.storyQuest;
        if (quest == null) {
            source.sendFailure(Component.literal(target.getName().getString() + " has no active story quest."));
            return 0;
        }

        // The completion is written in whatever form describeObjective reads, so the info report
        // then shows the objective complete.
        if (quest.isStructureObjective()) {
            // No progress counter to jump to the end of - set the completion flag directly.
            quest.objectiveComplete = true;
        } else {
            List<QuestObjective.Requirement> reqs = quest.resolveRequirements();
            // Single-requirement objectives set progress to the required amount, for example 0/10
            // becomes 10/10.
            if (reqs.size() <= 1) {
                quest.progress = quest.resolveAmountRequired();
            } else {
                // Multi-requirement objectives fill each requirement's counter to its own amount.
                for (QuestObjective.Requirement req : reqs) {
                    quest.requirementProgress.put(req.targetId(), req.amount());
                }
            }
        }

        // Plays the normal objective-complete feedback and refreshes any held quest book so the
        // book text matches the new progress.
        QuestFeedback.objectiveComplete(target, quest);
        QuestBookSync.refreshHeld(target, quest);

        source.sendSuccess(() -> Component.literal("Force-completed " + target.getName().getString()
                + "'s story objective: " + quest.resolveTitle()), true);
        target.sendSystemMessage(Component.literal("§6An admin marked your current quest objective complete"
                + " — return to the giver to turn it in."));
        return 1;
    }

}
