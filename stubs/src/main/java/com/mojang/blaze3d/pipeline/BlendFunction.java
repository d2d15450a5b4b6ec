// Stand-in for Blaze3D's blend function: named constants only.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    ADDITIVE
}
