// Stand-in for Minecraft's BrewingStandBlockEntity: three bottles, an ingredient and blaze powder fuel; a brew takes 400 ticks and turns each bottle by the server's brewing mixes.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
    private static final int INGREDIENT_SLOT = 3;
    private static final int FUEL_SLOT = 4;
    /** Brews one blaze powder gives. */
    private static final int FUEL_USES = 20;
    private static final int BREW_TIME = 400;

    private NonNullList<ItemStack> items = NonNullList.withSize(5, ItemStack.EMPTY);
    private int brewTime;
    private int fuel;
    /** Brew time left and fuel, as the menu shows them. */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return index == 0 ? brewTime : fuel;
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) {
                brewTime = value;
            } else {
                fuel = value;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BREWING_STAND, pos, state);
    }

    /** Takes a blaze powder when out of fuel; starts a brew when some bottle mixes with the ingredient, and at its end mixes each bottle and uses one ingredient; a brew whose mix went away stops. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BrewingStandBlockEntity stand) {
        ItemStack fuelStack = stand.items.get(FUEL_SLOT);
        if (stand.fuel <= 0 && fuelStack.is(Items.BLAZE_POWDER)) {
            stand.fuel = FUEL_USES;
            fuelStack.shrink(1);
        }
        PotionBrewing brewing = level.getServer().potionBrewing();
        ItemStack ingredient = stand.items.get(INGREDIENT_SLOT);
        boolean brewable = false;
        for (int i = 0; i < INGREDIENT_SLOT; i++) {
            brewable |= brewing.hasMix(stand.items.get(i), ingredient);
        }
        if (stand.brewTime > 0) {
            stand.brewTime--;
            if (!brewable) {
                stand.brewTime = 0;
            } else if (stand.brewTime == 0) {
                for (int i = 0; i < INGREDIENT_SLOT; i++) {
                    stand.items.set(i, brewing.mix(ingredient, stand.items.get(i)));
                }
                ingredient.shrink(1);
            }
        } else if (brewable && stand.fuel > 0) {
            stand.fuel--;
            stand.brewTime = BREW_TIME;
        }
    }

    /** Bottles (what the brewing mixes take, or a glass bottle), ingredients and blaze powder, each in its own slots. */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        PotionBrewing brewing = level.getServer().potionBrewing();
        return switch (slot) {
            case INGREDIENT_SLOT -> brewing.isIngredient(stack);
            case FUEL_SLOT -> stack.is(Items.BLAZE_POWDER);
            default -> brewing.isContainer(stack) || stack.is(Items.GLASS_BOTTLE);
        };
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.brewing");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new BrewingStandMenu(containerId, inventory, this, dataAccess);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        brewTime = input.getIntOr("BrewTime", 0);
        fuel = input.getIntOr("Fuel", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("BrewTime", brewTime);
        output.putInt("Fuel", fuel);
    }
}
