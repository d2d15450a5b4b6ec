// Stand-in for Minecraft's InteractionResult: the outcome of using an item, block or entity.
package net.minecraft.world;

public interface InteractionResult {
    Success SUCCESS = new Success();
    Success SUCCESS_SERVER = new Success();
    Success CONSUME = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    final class Success implements InteractionResult {
    }

    final class Fail implements InteractionResult {
    }

    final class Pass implements InteractionResult {
    }

    final class TryEmptyHandInteraction implements InteractionResult {
    }
}
