/*
 * Plain data holder for one record entry with an integer id and name, phone and person strings;
 * the constructor sets all four and each can be read or replaced later. It has the same accessors
 * as NeighborClass minus photo and status.
 */
package proyecto.xiot.Class;

public class RecordClass {

    private int id;
    private String nombre;
    private String telefono;
    private String persona;

    public RecordClass(int id, String nombre, String telefono, String persona) {
        this.id = id;
        this.nombre = nombre;
        this.telefono = telefono;
        this.persona = persona;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void settnombre(String nombre) {
        this.nombre = nombre;
    }

    public String getnombre() {
        return nombre;
    }

    public void settelefono(String telefono) {
        this.telefono = telefono;
    }

    public String gettelefono() {
        return telefono;
    }

    public void setpersona(String persona) {
        this.persona = persona;
    }

    public String getpersona() {
        return persona;
    }

}
