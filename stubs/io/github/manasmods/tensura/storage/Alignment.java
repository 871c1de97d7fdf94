// Stand-in for Tensura's Alignment: a race's moral alignment.
package io.github.manasmods.tensura.storage;

public enum Alignment { DEFAULT }
