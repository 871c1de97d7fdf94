// Stand-in for Curios' ISlotType: a slot type, known by its identifier (e.g. "ring").
package top.theillusivec4.curios.api.type;

public interface ISlotType {
    String getIdentifier();
}
