/*
 * Registers the mod's item data component types under the "adventurermod" namespace. Each
 * constant's initializer calls register when the class loads, so initialize() exists only to force
 * that load before any component is used. Every type gets a persistent codec, so its value is
 * saved with the stack. The two brooch types also get a stream codec, so the value is sent to
 * clients. ROLLED_BROOCH and SOCKETED_BROOCH hold the same BroochRoll value type but are separate
 * components.
 */
package com.example;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class ModDataComponents {
	public static final DataComponentType<OldBundleItem.BundleType> BUNDLE_TYPE = register(
			"bundle_type",
			builder -> builder.persistent(OldBundleItem.BundleType.CODEC)
	);

	public static final DataComponentType<SoupContents> SOUP_CONTENTS = register(
			"soup_contents",
			builder -> builder.persistent(SoupContents.CODEC)
	);

	public static final DataComponentType<SandwichContents> SANDWICH_CONTENTS = register(
			"sandwich_contents",
			builder -> builder.persistent(SandwichContents.CODEC)
	);

	public static final DataComponentType<BroochRoll> ROLLED_BROOCH = register(
			"rolled_brooch",
			builder -> builder.persistent(BroochRoll.CODEC).networkSynchronized(BroochRoll.STREAM_CODEC)
	);

	public static final DataComponentType<BroochRoll> SOCKETED_BROOCH = register(
			"socketed_brooch",
			builder -> builder.persistent(BroochRoll.CODEC).networkSynchronized(BroochRoll.STREAM_CODEC)
	);

	private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> buildOperator) {
		ResourceKey<DataComponentType<?>> key = ResourceKey.create(
				Registries.DATA_COMPONENT_TYPE,
				Identifier.fromNamespaceAndPath("adventurermod", name)
		);
		// The caller's lambda only configures the builder; build() is called here so every field
		// registers a finished type.
		DataComponentType<T> type = buildOperator.apply(DataComponentType.builder()).build();
		return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, key, type);
	}

	public static void initialize() {
		// Intentionally empty; class-loading triggers registrations above.
	}
}
