// Stand-in for the Paper API: one mob kind, so that each EntityType has a class of its own.
package org.bukkit.entity;

public interface CaveSpider extends Spider {
}
