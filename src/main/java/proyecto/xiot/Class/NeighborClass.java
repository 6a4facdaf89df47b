/*
 * Plain data holder for one neighbor entry: an integer id plus photo, name, phone, person and
 * status strings, all set in the constructor and each readable and replaceable through its own
 * getter and setter.
 */
package proyecto.xiot.Class;

public class NeighborClass {

    private int id;
    private String foto;
    private String nombre;
    private String telefono;
    private String persona;
    private String status;

    /**
     * Stores the arguments exactly as given, with no checks, so any string field may be null; the
     * setters below can later overwrite each one independently.
     */
    public NeighborClass(int id, String foto, String nombre, String telefono, String persona, String status) {
        this.id = id;
        this.foto = foto;
        this.nombre = nombre;
        this.telefono = telefono;
        this.persona = persona;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setfoto(String foto) {
        this.foto = foto;
    }

    public String getfoto() {
        return foto;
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

    public void setstatus(String status) {
        this.status = status;
    }

    public String getstatus() {
        return status;
    }

}
